/*
 * Swing panel for choosing how a license uses a serial and whether it has start and end dates. The
 * components are built once in the constructor. getLicenseSpecs reads their current state into a
 * LicenseSpecContainer, and setStartDate and setEndDate fix a date and lock its controls.
 * setBackground spreads a colour down the component tree.
 */
package cl.zenmetec.license.panel.specs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jdesktop.swingx.JXDatePicker;

public class LicenseSpecsPanel extends JPanel {
	private static final long serialVersionUID = -1936583285466290276L;

	private JComboBox combo_serial = null;

	private JCheckBox check_dateStart = null;
	private JXDatePicker date_startPicker = null;

	private JCheckBox check_dateEnd = null;
	private JXDatePicker date_endPicker = null;

	/**
	 * Must be non-null; its length decides the column count and whether the serial combo is shown.
	 */
	private SerialSpecType[] serialSpecTypes;
	
	static final String SERIAL_TEXT = "Serial";

	public LicenseSpecsPanel(String useSerialText, String startDateText, String endDateText, Border border, SerialSpecType[] serialSpecTypes) {
		this.serialSpecTypes = serialSpecTypes;
		if (border != null) {
			setBorder(border);
		}
		initialize(useSerialText, startDateText, endDateText);
	}

	private void initialize(String useSerialText, String startDateText, String endDateText) {
		// With one serial type the combo is hidden, leaving two columns for the date panels;
		// otherwise there are three columns.
		int col = -1;
		if(serialSpecTypes.length == 1) col = 2;
		else col = 3;
		setLayout(new GridLayout(1, col));
		Date today = new Date();

		JPanel checkSerialPanel = new JPanel();
		// The combo is created even when hidden, so getLicenseSpecs still returns the single type,
		// which JComboBox selects by default.
		combo_serial = new JComboBox(serialSpecTypes);
		checkSerialPanel.add(combo_serial);
		checkSerialPanel.setBorder(BorderFactory.createTitledBorder(SERIAL_TEXT));
		if(serialSpecTypes.length != 1){
			add(checkSerialPanel);
		}

		JPanel dateStartPanel = new JPanel();
		// The date boxes start unchecked, so the dates count only once ticked. The start picker
		// defaults to today and the end picker to tomorrow.
		check_dateStart = new JCheckBox("", false);
		dateStartPanel.add(check_dateStart);
		date_startPicker = new JXDatePicker(today);
		dateStartPanel.add(date_startPicker);
		
		dateStartPanel.setBorder(BorderFactory.createTitledBorder(startDateText));
		add(dateStartPanel);
		

		JPanel dateEndPanel = new JPanel();
		check_dateEnd = new JCheckBox("", false);
		dateEndPanel.add(check_dateEnd);
		Calendar c = Calendar.getInstance();
		// Adds one calendar day to the current time; a panel built at noon on Monday defaults the
		// end date to noon on Tuesday.
		c.add(Calendar.DATE, 1);
		date_endPicker = new JXDatePicker(c.getTime());
		dateEndPanel.add(date_endPicker);
		
		dateEndPanel.setBorder(BorderFactory.createTitledBorder(endDateText));
		add(dateEndPanel);
	}

	public LicenseSpecContainer getLicenseSpecs() {
		return new LicenseSpecContainer(
				(SerialSpecType) combo_serial.getSelectedItem(),
				check_dateStart.isSelected(),
				date_startPicker.getDate(),
				check_dateEnd.isSelected(),
				date_endPicker.getDate());
	}

	/**
	 * Sets the background of this panel and of its child components;
	 * direct children that are buttons keep their own background.
	 * 
	 * if the component is a container then color its children too
	 */
	@Override
	public void setBackground(Color color) {
		// Direct children that are buttons keep their colour, but the recursion below still
		// recolours everything nested in them, including buttons.
		for (Component c : getComponents()) {
			if (!(c instanceof JButton)) {
				c.setBackground(color);
				c.invalidate();
			}
			setBackgroundColorToComponents(c, color);
		}
		super.setBackground(color);
		invalidate();
	}

	/**
	 * Depth-first walk that recolours every descendant; non-containers end the recursion.
	 */
	private void setBackgroundColorToComponents(Component c, Color color) {
		if (!(c instanceof Container)) {
			return;
		}

		for (Component comp : ((Container) c).getComponents()) {
			comp.setBackground(color);
			setBackgroundColorToComponents(comp, color);
		}
	}

	/**
	 * A null date leaves the controls untouched. A non-null date ticks the box, sets the date and
	 * disables both controls so the user cannot change them.
	 */
	public void setStartDate(Date initialDate) {
		if(initialDate != null){
			check_dateStart.setSelected(true);
			check_dateStart.setEnabled(false);
			date_startPicker.setEnabled(false);
			date_startPicker.setDate(initialDate);
		}
	}

	/**
	 * Same locking rule as setStartDate, applied to the end date.
	 */
	public void setEndDate(Date finalDate) {
		if(finalDate != null){
			check_dateEnd.setSelected(true);
			check_dateEnd.setEnabled(false);
			date_endPicker.setEnabled(false);
			date_endPicker.setDate(finalDate);
		}
	}
}
