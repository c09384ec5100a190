package com.ixnorel.dcu20.enduser.view;

import javax.swing.SpinnerListModel;

/** 
 * A custom spinner to show Ri. Several values plus "Disabled" and "Automatic" are allowed. 
 */
public class SpinnerRiModel extends SpinnerListModel {
  private static final long serialVersionUID = 1413476209274747557L;
  private int mValue = 302;
  private static final String STR_DISABLED = "Disabled";
  private static final String STR_AUTOMATIC = "Automatic";

  @Override
  public void setValue(Object value) {
    if ((value instanceof String)) {
      String str = (String) value;
      try {
        if (str.compareToIgnoreCase(STR_DISABLED) == 0) {
          mValue = 301;
        } else if (str.compareToIgnoreCase(STR_AUTOMATIC) == 0) {
          mValue = 302;
        } else {
          mValue = Integer.parseInt(str);
        }
      } catch (Exception e) {
        mValue = 302;
      }
      if (mValue < 1) {
        mValue = 1;
      } else if (mValue > 302) {
        mValue = 302;
      }
    } else if (value instanceof Integer) {
      mValue = (((Integer) value)).intValue();
    } else {
      mValue = 302;
    }
    fireStateChanged();
  }

  @Override
  public Object getValue() {
    if (mValue < 1) {
      mValue = 1;
    }
    if (mValue > 302) {
      mValue = 302;
    }
    if (mValue == 301) {
      return STR_DISABLED;
    }
    if (mValue == 302) {
      return STR_AUTOMATIC;
    }
    return mValue;
  }

  @Override
  public Object getPreviousValue() {
    mValue--;
    Object result = getValue();
    fireStateChanged();
    return result;
  }

  @Override
  public Object getNextValue() {
    mValue++;
    Object result = getValue();
    fireStateChanged();
    return result;
  }

  public int getIntegerValue() {
    return mValue;
  }

}
