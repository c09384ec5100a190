/*
 * Defines a fixed set of alarm banners, each a panel with a raised soft bevel border holding a
 * bold centered title on an orange strip above a description on a yellow background. The
 * constructor is private, so the public static constants are the only instances; each is built
 * once, when the class is first loaded, and any code that shows an alarm gets that same panel.
 * Because a Swing component has one parent at a time, adding a constant to a second container
 * takes it out of the first.
 */
package com.ixnorel.dcu20.enduser.view;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

public class PnlAlarm extends JPanel {
	private static final long serialVersionUID = -8653149737286304692L;
	private final String mTitle;
	private final String mDescription;
	
		
	
	public static final PnlAlarm COLD_START = new PnlAlarm("Cold start.",
														   "System manually started from battery only.");
	
	
	public static final PnlAlarm USB_POWERED = new PnlAlarm("USB powered.",
			 "DCU20 is powered by USB only, the output and battery charger are disabled.");
	
	
	public static final PnlAlarm BACKUP_IN_PROGRESS = new PnlAlarm("Backup.",
			 "System is running on batteries.");
	
	
	public static final PnlAlarm RI_TO_HIGH = new PnlAlarm("Battery internal resistance too high.",
			 "Check the battery and its connection to the DCU20. Replace the battery if necessary.");
	
	
	public static final PnlAlarm BATT_LIFESPAN_ELLAPSED = new PnlAlarm("Battery lifespan ellapsed.",
			 "Replace the battery when possible.");
	
	
	public static final PnlAlarm INPUT_UNDER_VOLTAGE = new PnlAlarm("Input under voltage.",
			 "Check the voltage between IN+ and IN-.");
	
	
	public static final PnlAlarm INPUT_OVER_VOLTAGE = new PnlAlarm("Input over voltage.",
			 "Check the voltage between IN+ and IN-.");
	
	
	public static final PnlAlarm OUTPUT_OVERLOAD = new PnlAlarm("Output overload.",
			"The output current is to high. Please ensure the total current consumption of the devices powered by the DCU20 is not exceeding the maximum rated current.");
	
	
	public static final PnlAlarm BATTERY_UNDER_VOLTAGE = new PnlAlarm("Battery undervoltage.",
			 "Battery voltage too low. Check the battery and its connection to the DCU20. Replace the battery if necessary.");
	
	
	/**
	 * The <br> tags break the description into lines because initComponents wraps the text in html
	 * tags.
	 */
	public static final PnlAlarm BATTERY_OVER_TEMPERATURE = new PnlAlarm("Battery over temperature.",
																		 "Battery temperature too high. Possible causes are:<br>"
																		 +"-Enviroment temperture too high<br>"
																		 +"-Incorrect charger parameters set<br>"
																		 +"-Faulty battery"
			 														);
	
	public static final PnlAlarm BATTERY_UNDER_TEMPERATURE = new PnlAlarm("Battery under temperature.",
																		  "Battery temperature too low. Possible causes are:<br>"
																		  +"-Enviroment temperture too low<br>"
																		  +"-Incorrect charger parameters set"
			 														);
	
	public static final PnlAlarm SHORT_CIRCUIT = new PnlAlarm("Short circuit.",
																	 "Output current was too high for a long period. To protect the system DCU20 disabled the output. Ensure the total current consumption of the devices powered by the DCU20 is not exceeding the maximum rated current. "
			 														);
	
	public static final PnlAlarm BATTERY_FAILURE = new PnlAlarm("Battery  failure.",
																"Battery could not be charged correctly."
																);
	

	
	public static final PnlAlarm INPUT_OVERLOAD = new PnlAlarm("Input overload.",
			 "The input current is to high. Please ensure the total current consumption of the devices powered by the DCU20 and the battery charger is not exceeding the maximum rated current.");
	
	
	public static final PnlAlarm BATTERY_OVER_VOLTAGE = new PnlAlarm("Battery over voltage.",
																	 "Battery voltage too high. Check battery and configuration."
																	);
	
	public static final PnlAlarm BATTERY_EXT_TEMP_SENSOR_ERROR = new PnlAlarm("Battery temperature sensor missing.",
			 																  "Configuration requires the use of the battery temperature sensor. Check sensor connection."
																			);
	public static final PnlAlarm BATTERY_LOW_VOLTAGE = new PnlAlarm("Battery low.",
			  														 "Battery voltage is low. System may turn OFF soon."
																	);
	
	private PnlAlarm(String title, String description) {
		setBorder(new SoftBevelBorder(BevelBorder.RAISED, null, null, null, null));
		mTitle = title;
		mDescription = description;
		initComponents();
	}
	
	/**
	 * Adds two labels each time it runs; the constructor calls it once, after both strings are
	 * set, since the labels read mTitle and mDescription.
	 */
	void initComponents() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {0, 0};
		gridBagLayout.rowHeights = new int[] {0, 0, 0};
		// Column 0 takes all extra width and row 1 takes all extra height, so the title keeps its
		// preferred height while the description grows with the panel.
		gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		// Wrapping in html makes the label treat the text as markup, so tags such as <br> take
		// effect and a literal < in a title or description would be read as the start of a tag.
		JLabel lblTitle = new JLabel("<html>" + mTitle + "</html>");
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setFont(new Font("SansSerif", Font.BOLD, 12));
		lblTitle.setBackground(Color.ORANGE);
		// A JLabel is not opaque by default, so without this the orange background would not be
		// painted.
		lblTitle.setOpaque(true);
		GridBagConstraints gbc_lblTitle = new GridBagConstraints();
		gbc_lblTitle.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblTitle.gridx = 0;
		gbc_lblTitle.gridy = 0;
		add(lblTitle, gbc_lblTitle);
		
		JLabel lblDescription = new JLabel("<html>"+ mDescription +"</html>");
		lblDescription.setBackground(Color.YELLOW.brighter());
		lblDescription.setOpaque(true);
		GridBagConstraints gbc_lblDescription = new GridBagConstraints();
		// BOTH together with row 1's weight lets the description fill whatever space remains below
		// the title.
		gbc_lblDescription.fill = GridBagConstraints.BOTH;
		gbc_lblDescription.gridx = 0;
		gbc_lblDescription.gridy = 1;
		add(lblDescription, gbc_lblDescription);
	}	
}
