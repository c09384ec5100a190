/*
 * Hosts the settings screen: a tabbed area with config, PC-shutdown and date-and-time panels above
 * a bar of device and file buttons. Config values flow from the two config tabs into a fresh
 * Config, which is then written to the device or to an XML file. They flow back into those same
 * two tabs from a device reply or from an XML file. The panel registers with the shared
 * controller, whose connection events enable and disable the device buttons, while the
 * date-and-time tab registers on its own and handles RTC traffic itself. Device reads answer
 * later, through onDcu20CfgReceived, which refills the tabs.
 */
package com.ixnorel.dcu20.enduser.view;

import com.ixnorel.common.lib.FileChooser;
import com.ixnorel.common.lib.Rtc;
import com.ixnorel.dcu20.enduser.ctrl.CtrlDcu20;
import com.ixnorel.dcu20.enduser.model.Calibration;
import com.ixnorel.dcu20.enduser.model.CfgSw;
import com.ixnorel.dcu20.enduser.model.Config;
import com.ixnorel.dcu20.enduser.model.InfoData;
import com.ixnorel.dcu20.enduser.model.Log;
import com.ixnorel.dcu20.enduser.model.MeasuresAndState;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;

public class PnlSettings extends JPanel implements CtrlDcu20.ICtrlDcu20
{
        
    private static final long serialVersionUID = 9138086080231429428L;
    
    /**
     * Shared controller; the same instance is handed to the PC-shutdown and date-and-time tabs, so
     * all of them talk to one connection.
     */
    private final CtrlDcu20 mDcu20;

    /*
     * Preferences node of this class, used to remember the last file path.
     */
    private final Preferences mPrefs;
    private JButton mBtnReadFromDevice;
    private JButton mBtnWriteToDevice;
    private JButton mBtnReadFromFile;
    private JButton mBtnWriteToFile;
    private JCheckBox mCheckBoxReadOnConnection;
    private PnlSettingsConfig mSettingsConfig;
    private PnlSettingsPcShutdown mSettingsPcShutdown;
    private PnlSettingsDateAndTime mSettingsDateAndTime;
    
    /**
     * Constructor.
     * 
     * @param dcu20 DCU20 object to use.
     */
    public PnlSettings(CtrlDcu20 dcu20)
    {
        mDcu20 = dcu20;
        // Registering here is what makes onDcu20Connected, onDcu20Disconnected and
        // onDcu20CfgReceived reach this panel.
        mDcu20.addListener(this);

        // Constructs a Preferences node for this class
        mPrefs = Preferences.userRoot().node(this.getClass().getName());

        // Initialize components.
        initComponents();   
    }

 
    private void initComponents()
    {
        // The outer grid has one column, with the tabs in row 0 and the button bar in row 1.
        // Because rowWeights holds a single 1.0 entry, only the tab row grows when the panel is
        // resized.
        GridBagLayout gbl = new GridBagLayout();
        gbl.columnWidths = new int[]{20};
        gbl.rowHeights =   new int[]{32, 32};
        gbl.columnWeights = new double[]{1.0};
        gbl.rowWeights =    new double[]{1.0};
        this.setLayout(gbl);

        // Top
        JTabbedPane tabTop = new JTabbedPane();
        tabTop.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        // Tab: Config
        mSettingsConfig = new PnlSettingsConfig();
        tabTop.addTab("Config", mSettingsConfig);
        // Tab: PC shutdown
        mSettingsPcShutdown = new PnlSettingsPcShutdown(mDcu20);
        tabTop.addTab("PC shutdown", mSettingsPcShutdown);
        // Tab: Date and time
        mSettingsDateAndTime = new PnlSettingsDateAndTime(mDcu20);
        tabTop.addTab("Date and time", mSettingsDateAndTime);
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 0;
        this.add(tabTop, gbc);

        // Bottom
        JPanel pnlBot = new JPanel();
        pnlBot.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 1;
        this.add(pnlBot, gbc);

        GridBagLayout gbl_pnlBot = new GridBagLayout();
        // Six columns for the bar: indices 0 to 4 hold the four buttons and the checkbox, and
        // index 5, weighted Double.MIN_VALUE, stays empty; rowWeights does the same for its single
        // row.
        gbl_pnlBot.columnWidths = new int[6];
        gbl_pnlBot.rowHeights = new int[2];
        gbl_pnlBot.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
        gbl_pnlBot.rowWeights = new double[]{0.0, Double.MIN_VALUE};
        pnlBot.setLayout(gbl_pnlBot);
        // Button: Read from device.
        mBtnReadFromDevice = new JButton("Read from device");
        mBtnReadFromDevice.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                onBtnReadCfgFromDeviceClick();
            }
        });
        // Device buttons start disabled and are switched only by onDcu20Connected and
        // onDcu20Disconnected; the file buttons below are never disabled.
        mBtnReadFromDevice.setEnabled(false); // Initial disabled.
        GridBagConstraints mgbc_btnReadFromDevice = new GridBagConstraints();
        mgbc_btnReadFromDevice.insets = new Insets(0, 0, 0, 5);
        mgbc_btnReadFromDevice.gridx = 0;
        mgbc_btnReadFromDevice.gridy = 0;
        pnlBot.add(mBtnReadFromDevice, mgbc_btnReadFromDevice);
        // Button: Write to device.
        mBtnWriteToDevice = new JButton("Write to device");
        mBtnWriteToDevice.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                onBtnWriteCfgToDeviceClick();
            }
        });
        mBtnWriteToDevice.setEnabled(false); // Initial disabled.
        GridBagConstraints mgbc_btnWriteToDevice = new GridBagConstraints();
        mgbc_btnWriteToDevice.insets = new Insets(0, 0, 0, 5);
        mgbc_btnWriteToDevice.gridx = 1;
        mgbc_btnWriteToDevice.gridy = 0;
        pnlBot.add(mBtnWriteToDevice, mgbc_btnWriteToDevice);
        // Button: Read from file.
        mBtnReadFromFile = new JButton("Read from file");
        mBtnReadFromFile.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                onBtnReadFromFileClick();
            }
        });
        GridBagConstraints mgbc_btnReadFromFile = new GridBagConstraints();
        mgbc_btnReadFromFile.insets = new Insets(0, 0, 0, 5);
        mgbc_btnReadFromFile.gridx = 2;
        mgbc_btnReadFromFile.gridy = 0;
        pnlBot.add(mBtnReadFromFile, mgbc_btnReadFromFile);
        // Button: Write to file.
        mBtnWriteToFile = new JButton("Write to file");        
        mBtnWriteToFile.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                onBtnWriteToFileClick();
            }
        });
        GridBagConstraints mgbc_btnWriteToFile = new GridBagConstraints();
        mgbc_btnWriteToFile.insets = new Insets(0, 0, 0, 5);
        mgbc_btnWriteToFile.gridx = 3;
        mgbc_btnWriteToFile.gridy = 0;
        pnlBot.add(mBtnWriteToFile, mgbc_btnWriteToFile);
        // Checkbox: Auto read config from device on connection.
        mCheckBoxReadOnConnection = new JCheckBox("Read on connection");    
        // The checkbox mirrors a setting kept in CfgSw. Because setSelected runs before the
        // listener is added, loading it here does not write the value back; after that, each
        // toggle writes it back.
        mCheckBoxReadOnConnection.setSelected(CfgSw.isReadSettingOnConnection());
        mCheckBoxReadOnConnection.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                CfgSw.setReadSettingOnConnection(mCheckBoxReadOnConnection.isSelected());
            }
        });
        GridBagConstraints gbc_CheckBoxReadOnConnection = new GridBagConstraints();
        gbc_CheckBoxReadOnConnection.gridx = 4;
        gbc_CheckBoxReadOnConnection.gridy = 0;
        pnlBot.add(mCheckBoxReadOnConnection, gbc_CheckBoxReadOnConnection);  
    }


    /*
     * -----------------------------------------------------------------------
     * Callbacks - Read/Write Config
     * ----------------------------------------------------------------------- 
     */     
    
    private void onBtnReadCfgFromDeviceClick()
    {
        // Read Config from Dcu20.
        // We'll receive it later, in "onDcu20CfgReceived(..)" callback.
        mDcu20.getConfig();
    }


    /**
     * Only the Config and PC-shutdown tabs feed the Config written here; the date-and-time tab
     * writes the RTC through its own buttons.
     */
    private void onBtnWriteCfgToDeviceClick()
    {
        // A fresh Config each time, so any field neither tab sets keeps whatever new Config()
        // gives it, not the last value read from the device.
        Config cfg = new Config();
        
        // Both tabs fill the same object in turn; if they ever set the same field, the PC-shutdown
        // tab's value wins because it runs second.
        mSettingsConfig.getConfigFromFields(cfg);
        mSettingsPcShutdown.getConfigFromFields(cfg);
        
        // Limit values to acceptable range.
        cfg.limitValues(new Config.IConfig(){
            // Each report from limitValues opens its own modal dialog, and setConfig runs only
            // after limitValues has returned.
            @Override
            public void onValueOutOfRange(String message)
            {
                // Popup a message !
                JOptionPane.showMessageDialog(PnlSettings.this, message);
            }});        
        
        // Write to device
        mDcu20.setConfig(cfg);
        
        // Read back from Dcu20 to load computed/filtered values.
        // We'll receive it later, in "onDcu20CfgReceived(..)" callback.
        mDcu20.getConfig();
    }    
    

    private void onBtnReadFromFileClick()
    {
        // Opening and saving pass the same preferences key, so both dialogs share one remembered
        // path; a null file ends the method with the fields untouched.
        File file = FileChooser.openFile(this, mPrefs, "FILE_PATH", "XML file", "xml");
        if(file == null)
            return;
                
        // Prepare xstream to read the file, accepting only the config model types.
        XStream xstream = new XStream(new DomDriver());
        // Default security makes XStream reject classes that are not allowed. The next two lines
        // allow Config and every type in its package, so nested model objects can be rebuilt, but
        // no other class named in the XML is created.
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypes(new Class[]{Config.class});
        xstream.allowTypesByWildcard(new String[]{Config.class.getPackage().getName() + ".*"});
        try(FileReader reader = new FileReader(file)){
            Config cfg = (Config) xstream.fromXML(reader);
            
            // Update fields
            mSettingsConfig.updateFieldsFromCfg(cfg);
            // Nothing is clamped or sent here; loaded values reach the device only when Write to
            // device is pressed.
            mSettingsPcShutdown.updateFieldsFromCfg(cfg);            
        }catch(IOException e){
            // Only a file that cannot be read is handled here, and only by printing the trace. The
            // fields then keep their previous values.
            e.printStackTrace();
        }
    }
    

    private void onBtnWriteToFileClick()
    {
        File file = FileChooser.saveFile(this, mPrefs, "FILE_PATH", "XML file", "xml");
        if(file == null)
            return;
                
        // Prepare xstream to write the file.
        XStream xstream = new XStream(new DomDriver());
        
        // Get Config from fields.
        Config cfg = new Config();
        
        // Values are serialized exactly as the tabs hold them, without the limitValues step used
        // before a device write. A saved file can therefore hold out-of-range values, which are
        // clamped only when they are later written to the device.
        mSettingsConfig.getConfigFromFields(cfg);
        mSettingsPcShutdown.getConfigFromFields(cfg);            

        // Write to file.
        try (FileWriter writer = new FileWriter(file)) {
            // The writer is closed on every path; a failure to open or write is shown to the user.
            writer.write(xstream.toXML(cfg));
        } catch (IOException e) {
            e.printStackTrace();
            // The user sees the exception message in addition to the printed trace, unlike a
            // failed file read.
            JOptionPane.showMessageDialog(this, "Cannot write the file:\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
        
    
    /*
     * -----------------------------------------------------------------------
     * Callbacks - Received from Dcu20.
     * ----------------------------------------------------------------------- 
     */   

    @Override
    public void onDcu20Connected()
    {
        // Enable read/write config buttons
        mBtnReadFromDevice.setEnabled(true);
        mBtnWriteToDevice.setEnabled(true);
        
        // If specified to load config on connection, do it !
        // We'll receive it later, in "onDcu20CfgReceived(..)" callback.
        if(mCheckBoxReadOnConnection.isSelected())
        {
            // This goes through the same reply path as the Read from device button, so the tabs
            // change when the reply arrives, not during this call.
            mDcu20.getConfig();
        }
    }    

    @Override
    public void onDcu20Disconnected()
    {
        // Disable read/write config buttons
        mBtnReadFromDevice.setEnabled(false);
        // Only the device buttons change; the tabs keep their last values and stay editable, and
        // file load and save keep working while disconnected.
        mBtnWriteToDevice.setEnabled(false);
    }

    
    @Override
    public void onDcu20CfgReceived(Config cfg)
    {
        // Update fields
        mSettingsConfig.updateFieldsFromCfg(cfg);
        // A device reply and a file load refill the tabs through the same two calls; an arriving
        // reply also overwrites any unsaved edits.
        mSettingsPcShutdown.updateFieldsFromCfg(cfg);
    }    
    

    /**
     * RTC replies are handled by the date-and-time tab, which registers with the same controller
     * itself.
     */
    @Override
    public void onDcu20RtcReceived(Rtc rtc)
    {
        // Ignored
    }


    /**
     * Measures, info, logs, calibration and traffic events have nothing to show on this panel; the
     * empty bodies only satisfy the listener interface.
     */
    @Override
    public void onDcu20MeasuresAndStateReceived(MeasuresAndState measuresAndState){}
    @Override
    public void onDcu20InfoDataReceived(InfoData infoData){}
    @Override
    public void onDcu20LogErased(boolean success){}
    @Override
    public void onDcu20GetLogStarted(){}
    @Override
    public void onDcu20LogReceived(Log[] logs){}
    @Override
    public void onDcu20GetLogFinished(){}
    @Override
    public void onDcu20CalibrationReceived(Calibration cal){}
    @Override
    public void onDcu20Tx(){}
    @Override
    public void onDcu20Rx(){}            
}
