/*
 * Builds the specs panel with chosen serial types and checks what getLicenseSpecs reports: the
 * serial type and which dates are ticked, with their values. It also checks the row layout and
 * that a background colour reaches nested components.
 */
package cl.zenmetec.license.panel.specs;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.GregorianCalendar;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class LicenseSpecsPanelTest {

	LicenseSpecsPanel panel(SerialSpecType... types) {
		return new LicenseSpecsPanel("Serial", "From", "Until", null, types);
	}

	@Test
	void specsFollowTheChoicesAndLockedDates() {
		LicenseSpecsPanel panel = panel(SerialSpecType.values());
		LicenseSpecContainer specs = panel.getLicenseSpecs();
		// With every type offered and nothing chosen, ASK_SERIAL is reported and neither date is
		// ticked.
		assertEquals(SerialSpecType.ASK_SERIAL, specs.getSerialSpecType());
		assertFalse(specs.isStartDateSelected());
		assertFalse(specs.isEndDateSelected());
		assertTrue(specs.getEndDate().after(specs.getStartDate()));

		Date until = new GregorianCalendar(2099, 0, 1).getTime();
		panel.setStartDate(null);
		// Setting a date ticks its box and locks it, while a null start date leaves start
		// unticked. The end-date row is component 2, and its checkbox is that row's first child.
		panel.setEndDate(until);
		specs = panel.getLicenseSpecs();
		assertFalse(specs.isStartDateSelected());
		assertTrue(specs.isEndDateSelected());
		assertEquals(until, specs.getEndDate());
		JCheckBox endCheck = (JCheckBox) ((JPanel) panel.getComponent(2)).getComponent(0);
		assertFalse(endCheck.isEnabled());
	}

	@Test
	void singleSerialTypeHidesItsChoice() {
		LicenseSpecsPanel panel = panel(SerialSpecType.NULL_SERIAL);
		// With only one type the choice row is left out, so only the two date rows remain.
		assertEquals(2, panel.getComponentCount());
		assertEquals(SerialSpecType.NULL_SERIAL, panel.getLicenseSpecs().getSerialSpecType());
		assertArrayEquals(new byte[8], panel.getLicenseSpecs().getSerialSpecType().getSerial());
	}

	@Test
	void backgroundColoursNestedComponents() {
		LicenseSpecsPanel panel = panel(SerialSpecType.values());
		panel.setBackground(Color.ORANGE);
		JComboBox<?> combo = (JComboBox<?>) ((JPanel) panel.getComponent(0)).getComponent(0);
		// setBackground reaches the combo nested in the first row.
		assertEquals(Color.ORANGE, combo.getBackground());
		assertEquals(Color.ORANGE, panel.getBackground());
	}
}
