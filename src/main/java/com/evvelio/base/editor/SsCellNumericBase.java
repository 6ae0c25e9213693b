package com.evvelio.base.editor;

import com.evvelio.base.Debug;
import com.evvelio.base.Message;
import com.evvelio.base.Tracer;
import com.evvelio.base.Util;
import com.evvelio.base.sharp.KeyValuePair;

import java.math.BigInteger;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * Numeric cell that also serves as a JFace input validator: sign check, decimal or hex parse,
 * bit-width bounds, then the optional range list.
 */
public class SsCellNumericBase extends SsCell implements IInputValidator {

  /**
   * Gets the maximum bit representation according given length.
   * 
   * @param length unsigned bit length.
   * @param signed boolean represents length signed or un-signed.
   * @return string of given bit length.
   */
  public static String getMaxBitRepresentation(final int length, final boolean signed) {
    return NumericBaseUtil.getMaxBitRepresentation(length, signed);
  }
  
  /**
   * Gets the minimum bit representation according given length.
   * 
   * @param length unsigned bit length.
   * @param signed boolean represents length signed or un-signed.
   * @param isTwoComplement set true to return 2's complement string, otherwise return 1's complement.
   * @return string of given bit length.
   */
  public static String getMinBitRepresentation(final int length, final boolean signed, int ...isTwoComplement) {
    return NumericBaseUtil.getMinBitRepresentation(length, signed, isTwoComplement);
  }
  
  
  /**
   * Converts decimal or hexadecimal string to big integer.
   * 
   * @param str string to be converted.
   * @return null if the input is invalid.
   */
  public static BigInteger toBigInteger(String str) {
    return NumericBaseUtil.toBigInteger(str);
  } 
  
  public SsCellNumericBase(SsEntry par, String type, String value, SsColumn column) {
    super(par, type, value, column);

    // An empty initial value becomes "0" so later numeric parsing has text to read.
    if (value.isEmpty()) {
      setValue("0");
      Debug.showDebugInfo("Empty value detected");
    }

    // Starts with unsigned 64-bit bounds; callers narrow them through setMinMaxWithWidth.
    setMinMaxWithWidth(64, false);
  }

  private String range = null;
  private ArrayList<KeyValuePair<BigInteger, BigInteger>> rangeList = new ArrayList<KeyValuePair<BigInteger, BigInteger>>();
  protected boolean signed = false;
  protected BigInteger max;
  protected BigInteger min;
  protected int bitLength;

  /**
   * @param w the max/min bit length can be represented.
   * @param s is value signed.
   */
  public void setMinMaxWithWidth(final int w, final boolean s) {
    // Any failure, including a width of zero or less, falls back to unsigned 0..Long.MAX_VALUE
    // with bitLength 63.
    try {
      signed = s;
      bitLength = w;

      if (w <= 0) {
        throw new NumberFormatException("bit length should be positive.");
      }

      max = new BigInteger(getMaxBitRepresentation(bitLength, signed), 2);
      // The minimum string is read as a magnitude and negated to give the lower bound.
      min = new BigInteger(getMinBitRepresentation(bitLength, signed), 2).negate();
    } catch (Exception e) {
      Tracer.D(e);
      Tracer.D("Re-initialize to unsigned range checking.");
      max = BigInteger.valueOf(Long.MAX_VALUE);
      min = BigInteger.valueOf(0);
      signed = false;
      bitLength = 63;
    }
  }

  public int getBitLength() {
    return bitLength;
  }

  public boolean isSigned() {
    return signed;
  }

  public BigInteger getMin() {
    return min;
  }

  /**
   * setMin and setMax replace a bound but leave bitLength and signed unchanged.
   */
  public void setMin(long min) {
    this.min = BigInteger.valueOf(min);
  }

  public BigInteger getMax() {
    return max;
  }

  public void setMax(long max) {
    this.max = BigInteger.valueOf(max);
  }

  public String getRange() {
    return range;
  }

  /**
   * Comma separated items, each a single value or a low~high or low-high pair; a reversed pair is
   * swapped, so "10~0" is stored as 0..10. Null or empty text returns before the list is cleared,
   * so earlier items stay.
   */
  public void setRange(String s) {
    range = s;
    if ((s == null) || s.isEmpty()) {
      return;
    }

    String[] tokens = s.split(",");
    rangeList.clear();
    for (String token : tokens) {
      // Blank items are only logged; parsing still goes on with them.
      if (token.isBlank()) {
        Tracer.D("Blank range item in parameter: \"%s\"", s);
      }

      String[] r;
      if (token.contains("~")) {
        r = token.split("~");
      } else {
        r = token.split("-");
      }

      KeyValuePair<BigInteger, BigInteger> p = new KeyValuePair<BigInteger, BigInteger>();
      try {
        p.Key = toBigInteger(r[0]);
        if (r.length == 2) {
          BigInteger temp = toBigInteger(r[1]);
          if (temp.compareTo(p.Key) < 0) {
            BigInteger te = p.Key;
            p.Key = temp;
            temp = te;
          }
          p.Value = temp;
        } else if (r.length > 2) {
          throw new Exception("The range token is incorrect: " + token);
        }

        rangeList.add(p);
      } catch (Exception e) {
        // An item that throws while parsing is logged and left out of the list.
        Tracer.D(e);
      }
    }
  }

  /**
   * Checks that the value fit the ranges
   * 
   * @param value Compared value.
   * @return null for no error, otherwise the message represents out of range of ranges.
   */
  public String isInRange(BigInteger value) {
    // Any matching item accepts; a single-value item matches only on equality, and an empty list
    // accepts every value.
    for (KeyValuePair<BigInteger, BigInteger> p : rangeList) {
      if ((p.Key == null) || (p.Value == null)) {
        if ((p.Key != null) && (p.Key.compareTo(value) == 0)) {
          return null;
        }
        continue;
      }

      if ((p.Key.compareTo(value) <= 0) && (p.Value.compareTo(value) >= 0)) {
        return null;
      }
    }

    return rangeList.isEmpty() ? null : Message.Util_out_range + Util.quote(range, "()");
  }

  /**
   * Detached cell with no entry or column, used only as a validator.
   */
  private SsCellNumericBase(String type) {
    super(null, type, "", null);
  }

  /**
   * Generates a new validator for numeric template.
   * 
   * @param type of template such as ATTAY8, UINT16...etc.
   * @param rangeText "0~10, 1-9, 3, 5-200" or "", in general, this is the SsEntry.Range value.
   * @return validator.
   */
  public static IInputValidator newValidator(String type, String rangeText) {
    SsCellNumericBase ret = new SsCellNumericBase(type);
    ret.setRange(rangeText);
    ret.setValue("0");
    ret.setMinMaxWithWidth(64, false);
    return ret;
  }

  @Override
  public String isValid(String value) {
    String ret = null;
    String text = value;
    // Checked on the raw text, since the hex pattern below would also accept a leading minus.
    if (!signed && text.startsWith("-")) {
      return "Negative value isn't allowed.";
    }

    BigInteger val = val(text);

    // First error wins: parse, then width bounds, then range list.
    if (null == val) {
      ret = Message.SsCellNumericBase_must_val;
    } else {
      ret = isValidNumeric(val);
      if (ret == null) {
        ret = isInRange(val);
      }
    }

    return ret;
  }
  
  @Override
  public String isValid(Object value) {
    // The base check runs first; the cast assumes value is a String.
    String ret = super.isValid(value);
    if (ret == null) {
      ret = isValid((String)value);
    }
    
    return ret;
  }

  private String isValidNumeric(BigInteger val) {
    BigInteger max = getMax();
    BigInteger min = getMin();

    if ((max != null) && (val.compareTo(max) > 0)) {
      return Message.SsCellNumericBase_val_large;
    }
    
    if ((min != null) && (val.compareTo(min) < 0)) {
      return Message.SsCellNumericBase_val_small;
    }
    
    return null;
  }

  private BigInteger val(String text) {
    BigInteger ret = null;
    try {
      if ((text != null) && !text.isEmpty()) {
        // Digits only means decimal, so "10" is ten; any a-f letter means hex, so "1F" is 31.
        // Unparsable text yields null.
        if (text.matches("^-?[0-9]+$")) {
          ret = new BigInteger(text, 10);
        } else if (text.matches("^-?[0-9a-fA-F]+$")) {
          ret = new BigInteger(text, 16);
        }
      }
    } catch (Exception ex) {
    }
    return ret;
  }

  @Override
  public Object clone(SsEntry entry) {
    return null;
  }
}
