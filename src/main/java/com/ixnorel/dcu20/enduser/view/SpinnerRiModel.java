/*
 * Backs a spinner whose value is an integer resistance setting or one of two words, mapping
 * "Disabled" and "Automatic" to the Config codes and back. The state is one int: setValue parses
 * text or takes an Integer, getValue clamps it and returns a word or an Integer, and the step
 * methods move it by one.
 */
package com.ixnorel.dcu20.enduser.view;

import com.ixnorel.dcu20.enduser.model.Config;

import javax.swing.SpinnerListModel;

/** 
 * A custom spinner to show Ri. Several values plus "Disabled" and "Automatic" are allowed. 
 */
public class SpinnerRiModel extends SpinnerListModel {
  private static final long serialVersionUID = 1413476209274747557L;
  private int mValue = Config.BAT_R_AUTOMATIC;
  private static final String STR_DISABLED = "Disabled";
  private static final String STR_AUTOMATIC = "Automatic";

  @Override
  public void setValue(Object value) {
    // Words match ignoring case; text that fails to parse falls back to automatic, and any result
    // is clamped, so a number above BAT_R_MAX is stored as BAT_R_MAX.
    if (value instanceof String) {
      String str = (String) value;
      try {
        if (str.compareToIgnoreCase(STR_DISABLED) == 0) {
          mValue = Config.BAT_R_DISABLED;
        } else if (str.compareToIgnoreCase(STR_AUTOMATIC) == 0) {
          mValue = Config.BAT_R_AUTOMATIC;
        } else {
          mValue = Integer.parseInt(str);
        }
      } catch (Exception e) {
        mValue = Config.BAT_R_AUTOMATIC;
      }
      if (mValue < Config.BAT_R_MIN) {
        mValue = Config.BAT_R_MIN;
      } else if (mValue > Config.BAT_R_MAX) {
        mValue = Config.BAT_R_MAX;
      }
    } else if (value instanceof Integer) {
      // Integers are stored unclamped; the next getValue clamps them.
      mValue = (Integer) value;
    } else {
      mValue = Config.BAT_R_AUTOMATIC;
    }
    fireStateChanged();
  }

  @Override
  public Object getValue() {
    if (mValue < Config.BAT_R_MIN) {
      mValue = Config.BAT_R_MIN;
    }
    if (mValue > Config.BAT_R_MAX) {
      mValue = Config.BAT_R_MAX;
    }
    // Clamping comes first, so a word is returned only for a code inside BAT_R_MIN..BAT_R_MAX.
    if (mValue == Config.BAT_R_DISABLED) {
      return STR_DISABLED;
    }
    if (mValue == Config.BAT_R_AUTOMATIC) {
      return STR_AUTOMATIC;
    }
    return mValue;
  }

  @Override
  public Object getPreviousValue() {
    // Steps the stored value itself; the word or Integer returned goes back through setValue into
    // the same code.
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

  /**
   * Raw int, clamped only if getValue or a String setValue ran since the last Integer setValue.
   */
  public int getIntegerValue() {
    return mValue;
  }

}
