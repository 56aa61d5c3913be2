/*
 * Immutable snapshot of license options taken from LicenseSpecsPanel: a serial choice plus
 * optional start and end dates, each with a flag telling whether the user selected it. Dates are
 * kept even when their flag is false, so readers must check the flag first. The Date references
 * are stored as passed.
 */
package cl.zenmetec.license.panel.specs;

import java.util.Date;

public class LicenseSpecContainer {
	private final SerialSpecType serialSpecType;
	
	private final boolean isStartDateSelected;
	private final Date startDate;
	private final boolean isEndDateSelected;
	private final Date endDate;

	public LicenseSpecContainer(SerialSpecType serialSpecType,
					boolean isStartDateSelected, Date startDate,
					boolean isEndDateSelected, Date endDate) {
		this.serialSpecType = serialSpecType;
		
		this.isStartDateSelected = isStartDateSelected;
		this.startDate = startDate;
		
		this.isEndDateSelected = isEndDateSelected;
		this.endDate = endDate;
	}
	
	public SerialSpecType getSerialSpecType() {
		return serialSpecType;
	}

	public boolean isStartDateSelected() {
		return isStartDateSelected;
	}

	public Date getStartDate() {
		return startDate;
	}

	public boolean isEndDateSelected() {
		return isEndDateSelected;
	}

	public Date getEndDate() {
		return endDate;
	}

}
