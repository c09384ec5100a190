/*
 * Shows the device's real-time clock and lets the user set it, either to the PC's current time or
 * to a date picked in a spinner. Each write is followed by an RTC read request, and the reply
 * arriving in onDcu20RtcReceived is stored with the PC time of its arrival. A Swing timer repaints
 * the time label every 100 ms, adding the seconds elapsed since that reply to the stored counter.
 * The label thus ticks like a clock without further device traffic. Disconnection switches the
 * label back to a placeholder until the next RTC reply.
 */
package com.ixnorel.dcu20.enduser.view;

import com.ixnorel.common.lib.Rtc;
import com.ixnorel.dcu20.enduser.ctrl.CtrlDcu20;
import com.ixnorel.dcu20.enduser.model.Calibration;
import com.ixnorel.dcu20.enduser.model.Config;
import com.ixnorel.dcu20.enduser.model.InfoData;
import com.ixnorel.dcu20.enduser.model.Log;
import com.ixnorel.dcu20.enduser.model.MeasuresAndState;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.Timer;

public class PnlSettingsDateAndTime extends JPanel implements CtrlDcu20.ICtrlDcu20
{
        
    private static final long serialVersionUID = 9138086080231429428L;
    
    private final CtrlDcu20 mDcu20;
    private JLabel mLblCurrentDeviceDateAndTime;
    private JButton mBtnSyncDeviceRtcWithPc;
    private JSpinner mSpinnerDate;
    private JButton mBtnWriteRtcToDevice;
    
    /**
     * Last RTC received. The timer reads it only while mDisplayTime is true, and that flag is
     * first set in the same callback that assigns this field, so its null initial value is never
     * read.
     */
    private Rtc mRtc;
    /**
     * PC wall-clock milliseconds at which mRtc arrived; the timer subtracts it from the current
     * time to get the elapsed part.
     */
    private long mRtcTimeMillis;
    /**
     * Starts false, so the label shows "..." until the first RTC reply; onDcu20Disconnected sets
     * it back to false.
     */
    private boolean mDisplayTime = false;
    
    /**
     * Constructor.
     * 
     * @param dcu20 DCU20 object to use.
     */
    public PnlSettingsDateAndTime(CtrlDcu20 dcu20)
    {
        // Registers directly with the controller, independently of the enclosing settings panel,
        // so RTC replies reach this tab itself.
        mDcu20 = dcu20;
        mDcu20.addListener(this);

        // Initialize components.
        initComponents();   
    }

    private void initComponents()
    {
        Insets zeroInset = new Insets(0, 0, 0, 0);
        
        this.setFont(new Font("SansSerif", Font.PLAIN, 16));
        GridBagLayout gbl_pnlDateAndTime = new GridBagLayout();
        // Columns 0, 2 and 4 are 4-pixel gaps around the 160-pixel label column, the value column
        // and the button column. The last column's weight of 1.0 takes extra width, keeping the
        // content at the left, and row 3 takes extra height in the same way.
        gbl_pnlDateAndTime.columnWidths = new int[] {4, 160, 4, 0, 4, 0, 0};
        gbl_pnlDateAndTime.rowHeights =   new int[] {4, 0, 0, 0};
        gbl_pnlDateAndTime.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
        gbl_pnlDateAndTime.rowWeights =    new double[]{0.0, 0.0, 0.0, 1.0};
        this.setLayout(gbl_pnlDateAndTime);

        // --------------------------------------------------------------
        // Row 1 : Current date and time.
        // --------------------------------------------------------------
        
        JLabel lblDeviceDateAndTime = new JLabel("Device date and Time:");
        lblDeviceDateAndTime.setFont(new Font("SansSerif", Font.ITALIC, 16));
        GridBagConstraints gbc_lblDeviceDateAndTime = new GridBagConstraints();
        gbc_lblDeviceDateAndTime.fill = GridBagConstraints.VERTICAL;
        gbc_lblDeviceDateAndTime.anchor = GridBagConstraints.WEST;
        gbc_lblDeviceDateAndTime.insets = zeroInset;
        gbc_lblDeviceDateAndTime.gridx = 1;
        gbc_lblDeviceDateAndTime.gridy = 1;
        this.add(lblDeviceDateAndTime, gbc_lblDeviceDateAndTime);
        
        // Starts empty; the timer replaces its text within 100 ms.
        mLblCurrentDeviceDateAndTime = new JLabel("");
        GridBagConstraints gbc_LblCurrentDeviceDateAndTime = new GridBagConstraints();
        gbc_LblCurrentDeviceDateAndTime.fill = GridBagConstraints.BOTH;
        gbc_LblCurrentDeviceDateAndTime.insets = new Insets(0, 4, 0, 0);
        gbc_LblCurrentDeviceDateAndTime.gridx = 3;
        gbc_LblCurrentDeviceDateAndTime.gridy = 1;
        this.add(mLblCurrentDeviceDateAndTime, gbc_LblCurrentDeviceDateAndTime);
        
        mBtnSyncDeviceRtcWithPc = new JButton("Sync with PC");
        GridBagConstraints gbc_BtnSyncDeviceRtcWithPc = new GridBagConstraints();
        gbc_BtnSyncDeviceRtcWithPc.fill = GridBagConstraints.BOTH;
        gbc_BtnSyncDeviceRtcWithPc.insets = new Insets(0, 0, 5, 0);
        gbc_BtnSyncDeviceRtcWithPc.gridx = 5;
        gbc_BtnSyncDeviceRtcWithPc.gridy = 1;
        this.add(mBtnSyncDeviceRtcWithPc, gbc_BtnSyncDeviceRtcWithPc);
        mBtnSyncDeviceRtcWithPc.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                onBtnSyncRtcWithPcClick();
            }
        });
        
        // --------------------------------------------------------------
        // Row 2 : Adjust date and time.
        // --------------------------------------------------------------

        JLabel lblAdjustDateAndTime = new JLabel("Adjust Date and Time:");
        lblAdjustDateAndTime.setFont(new Font("SansSerif", Font.ITALIC, 16));
        GridBagConstraints gbc_lblAdjustDateAndTime = new GridBagConstraints();
        gbc_lblAdjustDateAndTime.fill = GridBagConstraints.VERTICAL;
        gbc_lblAdjustDateAndTime.anchor = GridBagConstraints.WEST;
        gbc_lblAdjustDateAndTime.insets = zeroInset;
        gbc_lblAdjustDateAndTime.gridx = 1;
        gbc_lblAdjustDateAndTime.gridy = 2;
        this.add(lblAdjustDateAndTime, gbc_lblAdjustDateAndTime);
        
        // SpinnerDateModel starts at the moment of construction, and device replies never update
        // it. The editor shows 24-hour time with literal h, m and s suffixes, followed by
        // day/month/year.
        mSpinnerDate = new JSpinner();
        GridBagConstraints gbc_SpinnerDate = new GridBagConstraints();
        gbc_SpinnerDate.fill = GridBagConstraints.BOTH;
        gbc_SpinnerDate.insets = zeroInset;
        gbc_SpinnerDate.gridx = 3;
        gbc_SpinnerDate.gridy = 2;
        this.add(mSpinnerDate, gbc_SpinnerDate);
        // Model
        mSpinnerDate.setModel(new SpinnerDateModel());
        // Editor
        mSpinnerDate.setEditor(new JSpinner.DateEditor(mSpinnerDate, "HH'h':mm'm':ss's' - dd/MM/yyyy"));
        
        mBtnWriteRtcToDevice = new JButton("Write time to device");
        GridBagConstraints gbc_BtnWriteRtcToDevice = new GridBagConstraints();
        gbc_BtnWriteRtcToDevice.fill = GridBagConstraints.BOTH;
        gbc_BtnWriteRtcToDevice.gridx = 5;
        gbc_BtnWriteRtcToDevice.gridy = 2;
        this.add(mBtnWriteRtcToDevice, gbc_BtnWriteRtcToDevice);
        mBtnWriteRtcToDevice.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                onBtnWriteRtcToDeviceCLick();
            }
        });
        
        
        // Start a timer for refresh.
        Timer timer = new javax.swing.Timer(100, new ActionListener(){@Override public void actionPerformed(ActionEvent arg0)
        {
            // Display an estimate of the DCU20 current time, computed from the last
            // RTC reading and the time elapsed since it was received.
            if(mDisplayTime)
            {
                // RTC at the time it was read, updated with time difference since it was read.
                Rtc rtc = new Rtc(mRtc.getRtcCounter() + ((System.currentTimeMillis() - mRtcTimeMillis) / 1000));
                
                // A counter of 1000 read 2500 ms ago gives 1000 + 2500 / 1000 = 1002, because long
                // division drops the 500 ms. The estimate follows the PC clock, so any drift
                // between the PC and the device shows only at the next RTC read.
                mLblCurrentDeviceDateAndTime.setText(rtc.toString(0));
            }
            else
            {
                mLblCurrentDeviceDateAndTime.setText("...");
            }
        }});
        // Started once per panel, it keeps firing whether or not a device is connected;
        // disconnection only changes the text it writes.
        timer.start();
    }


    /*
     * --------------------------------------------------------------------------
     * Callbacks
     * --------------------------------------------------------------------------
     */    
    
    private void onBtnSyncRtcWithPcClick()
    {
        // Get PC time.
        Calendar cal = new GregorianCalendar();
        
        // Write DCU20 time.
        Rtc rtc = new Rtc();
        // The delay between this click and the write reaching the device is not added, so the
        // device ends slightly behind the PC.
        rtc.setDate(cal.getTime());
        // Until the read-back reply replaces mRtc, the label keeps running from the previous
        // reading.
        mDcu20.setRtc(rtc);
            
        // Read back from Dcu20.
        // We'll receive it later, in "onDcu20RtcReceived(..)" callback.
        mDcu20.getRtc();        

    }
    
    private void onBtnWriteRtcToDeviceCLick()
    {
        // Write DCU20 time.
        Rtc rtc = new Rtc();
        // The spinner's instant is written as set; pressing again writes the same instant, not one
        // advanced by the time since it was chosen.
        rtc.setDate(((SpinnerDateModel)mSpinnerDate.getModel()).getDate());
        mDcu20.setRtc(rtc);
            
        // Read back from Dcu20.
        // We'll receive it later, in "onDcu20RtcReceived(..)" callback.
        mDcu20.getRtc();  
    }
                
   
    /*
     * -----------------------------------------------------------------------
     * Callbacks - Received from Dcu20.
     * ----------------------------------------------------------------------- 
     */   

    @Override
    public void onDcu20Connected()
    {}
    

    @Override
    public void onDcu20Disconnected()
    {
        // mRtc is left as is but is never shown again, because the flag turns true only in the
        // callback that replaces it.
        mDisplayTime = false;
    }

    
    @Override
    public void onDcu20CfgReceived(Config cfg)
    {
        // Ignored.
    }
    
    @Override
    public void onDcu20RtcReceived(Rtc rtc)
    {
        // Called when RTC is received.
        // Use it as a reference, so you can update a RTC label between 2 RTC reading to simulate a running clock.
        mRtc = rtc;
        // Arrival time is taken as the moment the device read its clock, so the label runs behind
        // the device by the reply's transit time.
        mRtcTimeMillis = System.currentTimeMillis();
        
        // Start display.
        mDisplayTime = true;
    }


    /**
     * These events carry nothing this tab displays; the empty bodies only satisfy the listener
     * interface.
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
