/*
 * Edits one RelayConfig through a form: an NC/NO polarity choice and nine checkboxes for battery
 * and backup conditions. The caller owns the RelayConfig. updateFieldsFromCfg copies each of its
 * ten values into the controls, and setConfigFromFields writes each control back into the object
 * passed in, so calling one after the other round-trips the same values. The controls are the only
 * state: initComponents creates them once, and neither method keeps the config.
 */
package com.ixnorel.dcu20.enduser.view;

import com.ixnorel.dcu20.enduser.model.RelayConfig;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;

public class PnlRelaySettings extends JPanel {

    private static final long serialVersionUID = 3193765924192247055L;
    
    private JCheckBox mCheckBoxBackup;
    private JCheckBox mCheckBoxChargeUnder25;
    private JCheckBox mCheckBoxBatLifeTime;
    private JCheckBox mCheckBoxBatRiTooHigh;
    private JCheckBox mCheckBoxBatFailure;
    private JCheckBox mCheckBoxBatUnderVoltage;
    private JCheckBox mCheckBoxBackupTimeUnder25;
    /**
     * Mutually exclusive pair encoding the polarity flag: NO stands for true and NC for false.
     */
    private JRadioButton mRadioNo;
    private JRadioButton mRadioNc;
    private JCheckBox mCheckBoxPcOff;
    private JCheckBox mCheckBoxBatLow;

    public PnlRelaySettings(){
        initComponents();
    }

    private void initComponents() {
        GridBagLayout gridBagLayout = new GridBagLayout();
        // Columns 1, 3 and 5 hold the checkboxes, three per row, and columns 2 and 4 are fixed
        // 4-pixel gaps between them. All weights are zero, so the grid keeps its preferred size
        // and is centred in the panel.
        gridBagLayout.columnWidths = new int[] {0, 0, 4, 0, 4, 0, 0};
        gridBagLayout.rowHeights = new int[] {0, 0, 0, 0};
        gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
        gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
        setLayout(gridBagLayout);
        
        JPanel pnlPolarity = new JPanel();
        pnlPolarity.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        GridBagConstraints gbc_pnlPolarity = new GridBagConstraints();
        // Spans all three checkbox rows, so the polarity box is as tall as the grid.
        gbc_pnlPolarity.gridheight = 3;
        gbc_pnlPolarity.insets = new Insets(0, 0, 0, 5);
        gbc_pnlPolarity.fill = GridBagConstraints.BOTH;
        gbc_pnlPolarity.gridx = 0;
        gbc_pnlPolarity.gridy = 0;
        add(pnlPolarity, gbc_pnlPolarity);
        GridBagLayout gbl_pnlPolarity = new GridBagLayout();
        gbl_pnlPolarity.columnWidths = new int[] {0, 0, 0};
        gbl_pnlPolarity.rowHeights = new int[] {0, 0, 0};
        // Both inner rows take equal shares of the height and only column 0 is used, so NC sits in
        // the top half and NO is anchored to the bottom of the lower half.
        gbl_pnlPolarity.columnWeights = new double[]{1.0, 1.0, Double.MIN_VALUE};
        gbl_pnlPolarity.rowWeights = new double[]{1.0, 1.0, Double.MIN_VALUE};
        pnlPolarity.setLayout(gbl_pnlPolarity);
        
        mRadioNc = new JRadioButton("NC");
        // NC starts selected, so the form shows one choice from the start; this matches the false
        // that setConfigFromFields reads while NO is unselected.
        mRadioNc.setSelected(true);
        GridBagConstraints gbc_RadioNc = new GridBagConstraints();
        gbc_RadioNc.insets = new Insets(0, 0, 5, 5);
        gbc_RadioNc.fill = GridBagConstraints.HORIZONTAL;
        gbc_RadioNc.gridx = 0;
        gbc_RadioNc.gridy = 0;
        pnlPolarity.add(mRadioNc, gbc_RadioNc);

        // The group makes selecting one button clear the other. updateFieldsFromCfg relies on
        // this, since it only sets the chosen button.
        ButtonGroup polarityGroup = new ButtonGroup();
        polarityGroup.add(mRadioNc);
        
        mRadioNo = new JRadioButton("NO");
        GridBagConstraints gbc_RadioNo = new GridBagConstraints();
        gbc_RadioNo.anchor = GridBagConstraints.SOUTH;
        gbc_RadioNo.insets = new Insets(0, 0, 0, 5);
        gbc_RadioNo.fill = GridBagConstraints.HORIZONTAL;
        gbc_RadioNo.gridx = 0;
        gbc_RadioNo.gridy = 1;
        pnlPolarity.add(mRadioNo, gbc_RadioNo);
        polarityGroup.add(mRadioNo);
    
        mCheckBoxBackup = new JCheckBox("Backup");
        GridBagConstraints gbc_CheckBoxBackup = new GridBagConstraints();
        // A right inset of 10 separates the checkbox columns beyond the 4-pixel gap columns; the
        // bottom inset of 5 is dropped on the last row.
        gbc_CheckBoxBackup.insets = new Insets(0, 0, 5, 10);
        gbc_CheckBoxBackup.fill = GridBagConstraints.HORIZONTAL;
        gbc_CheckBoxBackup.gridx = 1;
        gbc_CheckBoxBackup.gridy = 0;
        add(mCheckBoxBackup, gbc_CheckBoxBackup);
        
        mCheckBoxChargeUnder25 = new JCheckBox("SoC < 25%");
        GridBagConstraints gbc_CheckBoxChargeUnder25 = new GridBagConstraints();
        gbc_CheckBoxChargeUnder25.insets = new Insets(0, 0, 5, 10);
        gbc_CheckBoxChargeUnder25.fill = GridBagConstraints.HORIZONTAL;
        gbc_CheckBoxChargeUnder25.gridx = 3;
        gbc_CheckBoxChargeUnder25.gridy = 0;
        add(mCheckBoxChargeUnder25, gbc_CheckBoxChargeUnder25);
        
        mCheckBoxBatLifeTime = new JCheckBox("Bat. life time");
        GridBagConstraints gbc_CheckBoxBatLifeTime = new GridBagConstraints();
        gbc_CheckBoxBatLifeTime.insets = new Insets(0, 0, 5, 10);
        gbc_CheckBoxBatLifeTime.fill = GridBagConstraints.HORIZONTAL;
        gbc_CheckBoxBatLifeTime.gridx = 5;
        gbc_CheckBoxBatLifeTime.gridy = 0;
        add(mCheckBoxBatLifeTime, gbc_CheckBoxBatLifeTime);
        

        mCheckBoxBatRiTooHigh = new JCheckBox("Bat. Ri too high");
        GridBagConstraints gbc_CheckBoxBatRiTooHigh = new GridBagConstraints();
        gbc_CheckBoxBatRiTooHigh.insets = new Insets(0, 0, 5, 10);
        gbc_CheckBoxBatRiTooHigh.fill = GridBagConstraints.HORIZONTAL;
        gbc_CheckBoxBatRiTooHigh.gridx = 1;
        gbc_CheckBoxBatRiTooHigh.gridy = 1;
        add(mCheckBoxBatRiTooHigh, gbc_CheckBoxBatRiTooHigh);
        
        mCheckBoxBatFailure = new JCheckBox("Bat. failure");
        GridBagConstraints gbc_CheckBoxBatFailure = new GridBagConstraints();
        gbc_CheckBoxBatFailure.insets = new Insets(0, 0, 5, 10);
        gbc_CheckBoxBatFailure.fill = GridBagConstraints.HORIZONTAL;
        gbc_CheckBoxBatFailure.gridx = 3;
        gbc_CheckBoxBatFailure.gridy = 1;
        add(mCheckBoxBatFailure, gbc_CheckBoxBatFailure);
        
        mCheckBoxBatUnderVoltage = new JCheckBox("Bat. under voltage");
        GridBagConstraints gbc_CheckBoxBatUnderVoltage = new GridBagConstraints();
        gbc_CheckBoxBatUnderVoltage.insets = new Insets(0, 0, 5, 10);
        gbc_CheckBoxBatUnderVoltage.fill = GridBagConstraints.HORIZONTAL;
        gbc_CheckBoxBatUnderVoltage.gridx = 5;
        gbc_CheckBoxBatUnderVoltage.gridy = 1;
        add(mCheckBoxBatUnderVoltage, gbc_CheckBoxBatUnderVoltage);
        
        mCheckBoxBackupTimeUnder25 = new JCheckBox("Backup time left < 25%");
        GridBagConstraints gbc_CheckBoxBackupTimeUnder25 = new GridBagConstraints();
        gbc_CheckBoxBackupTimeUnder25.insets = new Insets(0, 0, 0, 10);
        gbc_CheckBoxBackupTimeUnder25.fill = GridBagConstraints.HORIZONTAL;
        gbc_CheckBoxBackupTimeUnder25.gridx = 1;
        gbc_CheckBoxBackupTimeUnder25.gridy = 2;
        add(mCheckBoxBackupTimeUnder25, gbc_CheckBoxBackupTimeUnder25);
        
        mCheckBoxPcOff = new JCheckBox("PC off");
        GridBagConstraints gbc_CheckBoxPcOff = new GridBagConstraints();
        gbc_CheckBoxPcOff.insets = new Insets(0, 0, 0, 5);
        gbc_CheckBoxPcOff.fill = GridBagConstraints.HORIZONTAL;
        gbc_CheckBoxPcOff.gridx = 3;
        gbc_CheckBoxPcOff.gridy = 2;
        add(mCheckBoxPcOff, gbc_CheckBoxPcOff);
        
        mCheckBoxBatLow = new JCheckBox("Bat. low");
        GridBagConstraints gbc_mCheckBoxBatLow = new GridBagConstraints();
        // The last cell has no insets and fills both ways, unlike the others, which only fill
        // horizontally.
        gbc_mCheckBoxBatLow.fill = GridBagConstraints.BOTH;
        gbc_mCheckBoxBatLow.gridx = 5;
        gbc_mCheckBoxBatLow.gridy = 2;
        add(mCheckBoxBatLow, gbc_mCheckBoxBatLow);

    }
    
    /**
     * Reads every flag from cfg, so a null cfg throws at the first call. Example: isPolarity()
     * true selects NO and the group clears NC; false does the reverse.
     */
    public void updateFieldsFromCfg(RelayConfig cfg){
        if(cfg.isPolarity()){
            mRadioNo.setSelected(true);
        }
        else{
            mRadioNc.setSelected(true);
        }        
        // Each checkbox mirrors one getter, though the names differ in places: the 'Backup time
        // left < 25%' box maps to isRemainingBackupUnder25 and 'SoC < 25%' maps to
        // isBatChrgUnder25.
        mCheckBoxBackup.setSelected(cfg.isBackup());
        mCheckBoxChargeUnder25.setSelected(cfg.isBatChrgUnder25());
        mCheckBoxBatLifeTime.setSelected(cfg.isBatLifeTime());
        mCheckBoxBatRiTooHigh.setSelected(cfg.isBatRiTooHi());
        mCheckBoxBatFailure.setSelected(cfg.isBatFailure());
        mCheckBoxBatUnderVoltage.setSelected(cfg.isBatUnderVoltage());
        mCheckBoxBackupTimeUnder25.setSelected(cfg.isRemainingBackupUnder25());
        mCheckBoxPcOff.setSelected(cfg.isPcOff());
        mCheckBoxBatLow.setSelected(cfg.isBatLow());
    }
    
    /**
     * Overwrites all ten values in cfg with the current state of the controls and returns nothing;
     * the result lives in the caller's object. Polarity is true only when NO is selected, so with
     * NC selected it is written as false.
     */
    public void setConfigFromFields(RelayConfig cfg){
            cfg.setPolarity(mRadioNo.isSelected());
            // The checkboxes map one-to-one onto the setters, in the same order as in
            // updateFieldsFromCfg. Adding a condition therefore means adding a field, a layout
            // cell and a line in both methods.
            cfg.setBackup(mCheckBoxBackup.isSelected());
            cfg.setBatChrgUnder25(mCheckBoxChargeUnder25.isSelected());
            cfg.setBatLifeTime(mCheckBoxBatLifeTime.isSelected());
            cfg.setBatRiTooHi(mCheckBoxBatRiTooHigh.isSelected());
            cfg.setBatFailure(mCheckBoxBatFailure.isSelected());
            cfg.setBatUnderVoltage(mCheckBoxBatUnderVoltage.isSelected());
            cfg.setRemainingBackupUnder25(mCheckBoxBackupTimeUnder25.isSelected());
            cfg.setPcOff(mCheckBoxPcOff.isSelected());
            cfg.setBatLow(mCheckBoxBatLow.isSelected());        
    }
}
