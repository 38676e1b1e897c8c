/*
 * Builds a Swing form in which a source picks an access control model and enters comma-separated
 * values. It also picks grant or deny and an immutable flag. makeSecurityPunctuation reads the
 * form's current state each time it is called and turns it into an XATSecPunctImp, with one
 * AccessControlModel per value. Each model gets the same model type and device name. The Set
 * Preferences button appends that punctuation's short string to the read-only output area, so
 * every click adds one more entry and nothing is cleared.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui.security;

import edu.wpi.cs.dsrg.xmldb.xat.common.security.AccessControlModel;
import edu.wpi.cs.dsrg.xmldb.xat.common.security.XATSecPunctImp;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The Device StreamShield form, where a data source sets who may see its data: it chooses an
 * access control model and its values (for example the roles allowed), grants or denies them,
 * and makes the security punctuation that carries this preference.
 */
public class DeviceStreamShieldMainForm extends JPanel {
	/**
	 * MODELS and MODEL_TYPES are parallel arrays: the combo box index picks both the label and the
	 * AccessControlModel constant, so both must keep the same length and order.
	 */
	private static final String[] MODELS = {"Discretionary (DAC)", "Mandatory (MAC)",
		"Flat role-based (RBAC)", "Flat privilege-based (PBAC)"};
	private static final int[] MODEL_TYPES = {AccessControlModel.DAC_MODEL, AccessControlModel.MAC_MODEL,
		AccessControlModel.FLAT_RBAC_MODEL, AccessControlModel.FLAT_PBAC_MODEL};

	private JTextField deviceField = new JTextField("Device_1", 15);
	private JComboBox modelBox = new JComboBox(MODELS);
	private JTextField valuesField = new JTextField("doctor,nurse", 15);
	private JRadioButton grant = new JRadioButton("Grant", true);
	private JRadioButton deny = new JRadioButton("Deny");
	private JCheckBox immutable = new JCheckBox("Immutable");
	private JTextArea output = new JTextArea(10, 40);

	public DeviceStreamShieldMainForm() {
		setLayout(new BorderLayout(5, 5));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Index 2 is the flat role-based model, which fits the default values "doctor,nurse" as
		// roles.
		modelBox.setSelectedIndex(2);

		JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
		form.setBorder(BorderFactory.createTitledBorder("Security Preferences"));
		form.add(new JLabel("Device (source):"));
		form.add(deviceField);
		form.add(new JLabel("Access control model:"));
		form.add(modelBox);
		form.add(new JLabel("Values (comma separated):"));
		form.add(valuesField);
		// The ButtonGroup makes Grant and Deny exclusive, while Immutable is an independent check
		// box.
		ButtonGroup sign = new ButtonGroup();
		sign.add(grant);
		sign.add(deny);
		JPanel signPanel = new JPanel(new GridLayout(1, 3));
		signPanel.add(grant);
		signPanel.add(deny);
		signPanel.add(immutable);
		form.add(new JLabel("Authorization:"));
		form.add(signPanel);
		add(form, BorderLayout.NORTH);

		output.setEditable(false);
		JScrollPane outputPane = new JScrollPane(output);
		outputPane.setBorder(BorderFactory.createTitledBorder("Security Punctuations"));
		add(outputPane, BorderLayout.CENTER);

		JButton create = new JButton("Set Preferences");
		create.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The text is appended as is, so whatever separation appears between entries comes
				// from toShortString.
				output.append(makeSecurityPunctuation().toShortString());
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(create);
		add(buttons, BorderLayout.SOUTH);
	}

	/** The security punctuation for the preferences now entered in the form. */
	public XATSecPunctImp makeSecurityPunctuation() {
		// For "doctor, nurse" split gives "doctor" and " nurse", which are trimmed below. An empty
		// field still gives one empty value, and a trailing comma is dropped because split removes
		// trailing empty strings.
		String[] values = valuesField.getText().split(",");
		AccessControlModel[] models = new AccessControlModel[values.length];
		for (int i = 0; i < values.length; i++) {
			// The model type is read from the combo box on every pass, but it is the same for all
			// values in one call.
			models[i] = new AccessControlModel(MODEL_TYPES[modelBox.getSelectedIndex()], values[i].trim(),
					deviceField.getText().trim());
		}
		XATSecPunctImp sp = new XATSecPunctImp();
		// The sign is "+" when Grant is selected and "-" otherwise, since exactly one of the two
		// radio buttons is always selected.
		sp.setSecPunctTypeArray(new int[0], models, grant.isSelected() ? "+" : "-", immutable.isSelected());
		return sp;
	}
}
