/*
 * Builds a table of record fields from template nodes and shows it in a sash with an optional
 * read-only help pane. parseNodeToEntry turns each field template into an entry with byte range,
 * size, name and value cells. Its bit subfields become child entries whose values are sliced from
 * the parent's hex value. Editing a child goes through updateParentHexEntry, which merges the bits
 * back into the parent and clears sibling bits listed in the static radioFields map. getArrayText
 * and getByteArrayText turn the edited table back into space-separated "0x.." text.
 */
package com.evvelio.base.ui;

import com.evvelio.base.Debug;
import com.evvelio.base.Def;
import com.evvelio.base.Message;
import com.evvelio.base.Plugin;
import com.evvelio.base.SsNode;
import com.evvelio.base.Ui;
import com.evvelio.base.Util;
import com.evvelio.base.editor.PropertyViewer;
import com.evvelio.base.editor.SsCell;
import com.evvelio.base.editor.SsCellCheck;
import com.evvelio.base.editor.SsCellHex;
import com.evvelio.base.editor.SsColumn;
import com.evvelio.base.editor.SsEntry;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Splits into a table pane and, when help is enabled, a help pane. The static helpers hold no
 * per-instance state; radioFields is shared by every instance.
 */
public class StructViewer extends SashForm {

  public final static SsColumn COL_BYTE = new SsColumn(Message.Def_byte, 70);
  public final static SsColumn COL_SIZE = new SsColumn("Size", 40);
  public final static SsColumn COL_NAME = new SsColumn("Name", 200);
  public final static SsColumn COL_VALUE = new SsColumn("Value", 80);
  /**
   * Column order here must match the INDEX_* constants, since cells are addressed by position.
   */
  private final static SsColumn[] STRUCT_COLUMNS = { COL_BYTE, COL_SIZE, COL_NAME, COL_VALUE };
  public final static String XML_RECFIELD = "recfield";
  public final static String XML_NAME = "name";
  public final static String XML_BIT = "bit";
  public final static String XML_DEFAULT = "Default".toLowerCase();
  public final static String XML_SIZE = "size";
  public final static String XML_SUBFIELD = "subfield";
  public final static String XML_DESC = "desc";
  public final static String XML_BYTE = "Byte".toLowerCase();

  /**
   * Cell positions within an entry. TOTAL_FIELD is the cell count, 4.
   */
  public final static int INDEX_BYTE = 0;
  public final static int INDEX_SIZE = 1;
  public final static int INDEX_NAME = 2;
  public final static int INDEX_VALUE = 3;
  public final static int TOTAL_FIELD = INDEX_VALUE + 1;

  /**
   * Returns null after showing a message when the size resolves to zero or less. A size up to 4
   * bytes, or a 16-byte field whose name ends in "GUID", gets a zero-filled hex cell. Any other
   * field becomes an empty text cell. For example, size "2" gives the value "0000".
   */
  static public SsEntry parseNodeToEntry(SsNode recFieldTemplate) {
    String strSize = (String) recFieldTemplate.getData(XML_SIZE);
    String range = (String) recFieldTemplate.getData(XML_BYTE);
    String name = (String) recFieldTemplate.getData(XML_NAME);
    String desc = (String) recFieldTemplate.getData(XML_DESC);
    if (range != null)
      range = Util.resolveStringField(Plugin.MessageClasses, range);
    if (strSize != null)
      strSize = Util.resolveStringField(Plugin.MessageClasses, strSize);
    if (name != null)
      name = Util.resolveStringField(Plugin.MessageClasses, name);
    int intSize = Util.val(strSize);
    String value, cellType = "HexNumber";
    if (intSize <= 0) {
      Ui.showMessage(Message.StructViewer_inv_size_fnd + Util.quote(name),
          Message.StructViewer_field_tmp_err);
      return null;
    }
    if (intSize <= 4) {
      value = Util.repeat('0', intSize * 2);
    } else if (name.endsWith("GUID") && intSize == 16) {
      value = Util.repeat('0', intSize * 2);
    } else {
      cellType = "Text";
      value = "";
    }
    // Subfield text is appended below this description, so a field with subfields but no
    // description still gets a "Bit Definitions:" heading.
    desc = (desc == null) ? "" : Util.doEscape(Util.resolveStringField(Plugin.MessageClasses, desc));
    SsNode[] subFieldTemplates = recFieldTemplate.findAllChildren(XML_SUBFIELD);
    String bitGroup = "";
    ArrayList<String> radioBits = new ArrayList<String>();
    for (SsNode subField : subFieldTemplates) {
      if (desc.isEmpty())
        desc = "Bit Definitions:";
      String subBit = (String) subField.getData(XML_BIT);
      String subSize = (String) subField.getData(XML_SIZE);
      // A size of "1_" marks a one-bit radio option. It is recorded and then treated as an
      // ordinary one-bit size.
      if (subSize.equals("1_")) {
        radioBits.add(subBit);
        subSize = "1";
      }
      desc +=
          Def.OS_LINEFEED + Def.OS_LINEFEED + subBit + " (" + subSize + ") "
              + Util.resolveStringField(Plugin.MessageClasses, (String) subField.getData(XML_DESC));
      String bit = (String) subField.getData(XML_BIT);
      if (bit != null) {
        bitGroup += bit.replace(":", "-") + " ";
      }
    }
    // Bits "0:3" and "7" give the bit group "0-3,7".
    bitGroup = bitGroup.trim().replace(" ", ",");
    if (radioBits.size() > 0) {
      // Keyed by field name, so two templates with the same name share one radio list.
      radioFields.put(name, radioBits);
    }
    SsEntry newEntry = buildStuctEntry(range, strSize, name, value, cellType, null, bitGroup, desc);
    String defaultValue = (String) recFieldTemplate.getData(XML_DEFAULT);
    // A default value locks the value cell. A "$"-prefixed default is kept as entry data instead
    // of being shown.
    if (defaultValue != null) {
      newEntry.setCellEnable(StructViewer.INDEX_VALUE, false);
      if (defaultValue.startsWith("$")) {
        newEntry.setData(defaultValue);
      } else {
        newEntry.setCellValue(StructViewer.INDEX_VALUE, defaultValue);
      }
    }
    // Child entries are built only after the parent's value and default are set, because each
    // child slices its value from the parent's cell.
    for (SsNode subTemplate : subFieldTemplates) {
      createHexSubEntry(newEntry, subTemplate);
    }
    return newEntry;
  }

  /**
   * Only hex parents get bit children. Subfields with no bit range are skipped, and so are groups
   * as wide as the whole field, such as an 8-bit group in a 1-byte field. A fixed default is
   * written into the child and merged into the parent at once, then both cells are disabled.
   */
  private static void createHexSubEntry(SsEntry parent, SsNode subTemplate) {
    SsCell cell = parent.getCell(INDEX_VALUE);
    if (cell instanceof SsCellHex) {
      String range = (String) subTemplate.getData(XML_BIT);
      if (range == null || range.isEmpty())
        return;
      HexBitGroup bitGroup = new HexBitGroup(range, (String) subTemplate.getData(XML_DEFAULT));
      int entryBitSize = Util.val(parent.getCellValue(INDEX_SIZE)) * 8;
      if (bitGroup.size >= entryBitSize)
        return;
      String orgValue = cell.getOriginalValue();
      String value = getBitValueFromRange(bitGroup.range, cell.getValue(), orgValue.length() / 2);
      String fieldTitle = (String) subTemplate.getData(XML_DESC);
      SsEntry newEntry =
          buildStuctEntry(bitGroup.range, Integer.toString(bitGroup.size), fieldTitle, value,
              "HexNumber", null, null, null);
      newEntry.setParent(parent);
      newEntry.setData(bitGroup);
      if (bitGroup.isReadOnly()) {
        SsCell valueCell = newEntry.getCell(INDEX_VALUE);
        if (!bitGroup.defaultValue.startsWith("$")) {
          String oldValue = valueCell.getValue();
          valueCell.setValue(bitGroup.defaultValue);
          updateParentHexEntry(newEntry, oldValue, bitGroup.defaultValue);
        }
        valueCell.setEnabled(false);
        parent.getCell(INDEX_VALUE).setEnabled(false);
      }
    }
  }

  /**
   * Parsing as a long accepts a 32-bit string whose top bit is set, and the int cast keeps the low
   * 32 bits.
   */
  private static int binVal(String binString) {
    return (int) Long.parseLong(binString, 2);
  }

  /**
   * Accepts "7-4", "4:7" or a single bit, in either order. Take value "B4" (10110100) with range
   * "7-4": the low 4 bits are cut off, leaving "1011", and the rightmost 4 bits give 11. That
   * number is passed to Util.hexString with numByte*2 as the digit count. A zero value skips the
   * bit work.
   */
  public static String getBitValueFromRange(String bitRange, String value, int numByte) {
    String[] items = getRangeArray(bitRange);
    int n1 = Util.val(items[0]), n2 = 0, startBit, endBit;
    if (items.length == 1)
      n2 = n1;
    else
      n2 = Util.val(items[1]);
    if (n1 > n2) {
      startBit = n2;
      endBit = n1;
    } else {
      startBit = n1;
      endBit = n2;
    }
    int bitSize = endBit - startBit + 1;
    int intValue = Util.forceHexValue(value);
    if (intValue != 0) {
      String binString = Integer.toBinaryString(intValue);
      if (binString.length() < endBit) {
        binString = Util.repeat('0', endBit - binString.length()) + binString;
      }
      if (startBit > 0) {
        binString = Util.left(binString, binString.length() - startBit);
      }
      binString = Util.right(binString, bitSize);
      if (binString.isEmpty())
        intValue = 0;
      else
        intValue = binVal(binString);
    }
    return Util.hexString(intValue, numByte * 2, 0);
  }

  /**
   * Check-box cells report "true" and "false", so these are turned into "1" and "0" before hex
   * parsing. Any other text is returned unchanged.
   */
  private static String convertBooleanToInt(String value) {
    String result = value;
    if (value.equals(String.valueOf(true)))
      result = "1";
    else if (value.equals(String.valueOf(false)))
      result = "0";
    return result;
  }

  /**
   * Returns null for entries that are not hex children, and also on overflow. On overflow the old
   * value is restored after a message; a 3-bit field accepts at most 7. Otherwise it writes the
   * merged value into the parent and returns it as hex padded to two digits per parent byte.
   */
  public static String updateParentHexEntry(SsEntry entry, String oldString, String newString) {
    if (!entry.isHexSubEntry())
      return null;
    oldString = convertBooleanToInt(oldString);
    newString = convertBooleanToInt(newString);
    int bitSize = Util.val(entry.getCellValue(INDEX_SIZE));
    int max = getMaxValueFromBitSize(bitSize);
    if (Util.hexVal(newString) > max) {
      Ui.showMessage(Message.StructViewer_overflow_width + bitSize + Message.StructViewer_max_val
          + Util.hexString(max, 1) + "!");
      entry.setCellValue(INDEX_VALUE, oldString);
      return null;
    }
    SsEntry parent = (SsEntry) entry.getParent();
    String targetBit = entry.getCellValue(INDEX_BYTE);
    int parentByteSize = Util.val(parent.getCellValue(INDEX_SIZE));
    int parentBitSize = parentByteSize * 8;
    int parentDigits = parentByteSize * 2;
    String binParent = getBinString(parent.getCellValue(INDEX_VALUE), parentBitSize);
    int parentNewValue = mergeValue(binParent, targetBit, newString);
    // Turning on a radio bit clears every other radio bit of the same parent. The mask index
    // counts from the left because the binary string starts at the most significant bit. In an
    // 8-bit parent, bit 2 is mask position 5.
    if (newString.equals("1")) {
      String parentName = parent.getCellValue(INDEX_NAME);
      ArrayList<String> radioBits = radioFields.get(parentName);
      if (radioBits != null) {
        String mask = Util.repeat('1', parentBitSize);
        for (SsEntry subEntry : parent.getChildren()) {
          String subBit = subEntry.getCellValue(INDEX_BYTE);
          if (!subBit.equals(targetBit) && radioBits.contains(subBit)) {
            subEntry.setCellValue(INDEX_VALUE, "false");
            mask =
                Util.stringReplaceChar(mask, parentBitSize - 1 - Util.val(subBit), '0');
          }
        }
        parentNewValue &= binVal(mask);
      }
    }
    String parentNewString = Util.hexString(parentNewValue, parentDigits, 0);
    parent.setCellValue(INDEX_VALUE, parentNewString);
    return parentNewString;
  }

  private static int getMaxValueFromBitSize(int bitSize) {
    return (int) Math.pow(2, bitSize) - 1;
  }

  /**
   * Expects the range in "high-low" form as HexBitGroup stores it, so the first number is the
   * highest bit, which sits at index length-1-high. For example, bin "10110100", range "5-4" and
   * value "2" write "10" at index 2, giving "10100100", which is 0xA4. The loop then skips the
   * replaced characters.
   */
  private static int mergeValue(String bin, String bitRange, String value) {
    int startBit = Util.val(bitRange.split("-")[0]);
    int bitSize = HexBitGroup.getBitSizeFromRange(bitRange);
    String newBin = "";
    // bin starts from the msb
    for (int i = 0; i < bin.length(); i++) {
      if (bin.length() - 1 - startBit == i) {
        newBin += getBinString(value, bitSize);
        i += getBinString(value, bitSize).length() - 1;
      } else
        newBin += bin.charAt(i);
    }
    return binVal(newBin);
  }

  /**
   * Left-pads the binary form of the hex value with zeros to bitSize. A longer string is returned
   * untruncated.
   */
  private static String getBinString(String value, int bitSize) {
    String binParent = Integer.toBinaryString(Util.hexVal(value));
    int surplus = bitSize - binParent.length();
    String newBin = "";
    for (int i = 0; i < surplus; i++) {
      newBin += "0";
    }
    newBin += binParent;
    return newBin;
  }

  /**
   * Range, size and name strings starting with "%" are resolved through the message classes. For a
   * combo cell the value is matched against the items with "0x" stripped. When it matches, the
   * item's full text is used; otherwise the first item is chosen.
   */
  public static SsEntry buildStuctEntry(String range, String size, String name, String value, String lastCellType,
      String[] items, String bitGroup, String help) {
    SsEntry result = new SsEntry(null);
    if (range.startsWith("%"))
      range = Util.resolveStringField(Plugin.MessageClasses, range);
    if (size.startsWith("%"))
      size = Util.resolveStringField(Plugin.MessageClasses, size);
    if (name.startsWith("%"))
      name = Util.resolveStringField(Plugin.MessageClasses, name);
    result.addBasicCell("Caption", range, COL_BYTE);
    result.addBasicCell("Caption", size, COL_SIZE);
    result.addBasicCell("Caption", name, COL_NAME);
    if (lastCellType.equals("HexNumber")) {
      result.addHexCell(value, COL_VALUE, bitGroup);
    } else if (lastCellType.equals("Combo")) {
      if (items != null) {
        boolean find = false;
        for (String item : items) {
          if (value.equals(item.replace("0x", ""))) {
            value = item;
            find = true;
            break;
          }
        }
        if (!find) {
          value = items[0];
        }
      }
      result.addComboCell(value, COL_VALUE, items);
    } else {
      result.addBasicCell(lastCellType, value, COL_VALUE);
    }
    result.setHelpText(help);
    return result;
  }

  /**
   * "-" is checked first, so a range containing both delimiters splits on "-". Returns null when
   * there is neither.
   */
  private static String getDelimiter(String range) {
    String result = null;
    if (range.contains("-"))
      result = "-";
    else if (range.contains(":"))
      result = ":";
    return result;
  }

  public static String[] getRangeArray(String range) {
    String delimiter = getDelimiter(range);
    return (delimiter == null) ? new String[] { range } : range.split(delimiter);
  }

  /**
   * Maps a field name to its radio bits. Entries are only ever added here, so the map grows with
   * each parsed template that has radio subfields.
   */
  private static HashMap<String, ArrayList<String>> radioFields =
      new HashMap<String, ArrayList<String>>();

  /**
   * Defaults to true, so help follows the selection until setRefreshHelpOnSelectedEntry turns it
   * off.
   */
  private boolean supportHelp, doRefreshOnSelectedEntry = true;
  private Text txtHelp;
  private PropertyViewer viewer;
  private Composite comp_right;

  // autoWidth: pad each value with leading zeros to its field width before showing it
  public StructViewer(Composite parent, int tableWeight, int helpWeight, boolean autoWidth) {
    // A negative help weight stacks the panes vertically and is then used as a positive weight. A
    // zero weight creates no help pane.
    super(parent, (helpWeight < 0) ? SWT.VERTICAL : SWT.NONE);
    Composite comp_left = new Composite(this, SWT.NONE);
    if (helpWeight < 0)
      helpWeight *= -1;
    comp_left.setLayout(new FillLayout(SWT.HORIZONTAL));
    viewer = new PropertyViewer(comp_left, STRUCT_COLUMNS, true, true, true) {
      @Override
      public void setPropertyInput(ArrayList<SsEntry> input) {
        Integer bitSize, length;
        // For example, size 2 with value "1F" becomes "001F".
        if (autoWidth && input != null) {
          String value;
          for (SsEntry entry : input) {
            bitSize = Util.val(entry.getCellValue(INDEX_SIZE)) * 2;
            value = entry.getCellValue(INDEX_VALUE);
            length = value.length();
            if (!length.equals(bitSize)) {
              value = Util.repeat('0', bitSize - length) + value;
              entry.setCellValue(INDEX_VALUE, value);
            }
          }
        }
        // One-bit children with hex cells are swapped for check boxes with "0" and "1" states
        // before the rows are shown.
        if (input != null) {
          for (SsEntry entry : input) {
            for (SsEntry childEntry : entry.getChildren()) {
              if (Util.val(childEntry.getCellValue(INDEX_SIZE)) == 1) {
                SsCell valueCell = childEntry.getCell(INDEX_VALUE);
                if ((valueCell instanceof SsCellHex)) {
                  childEntry.removeCell(INDEX_VALUE);
                  SsCellCheck.addCheckBoxCell(childEntry, valueCell.getValue(), valueCell.getColumn(), "0", "1");
                }
              }
            }
          }
        }
        super.setPropertyInput(input);
      }
    };
    // Set before any input, since the viewer must know which cell holds the editable value.
    viewer.setValueIndex(INDEX_VALUE);
    viewer.updatePluginId(Debug.getCallerPluginId());
    supportHelp = helpWeight > 0;
    if (supportHelp) {
      comp_right = createHelpComposite(this);
      comp_right.setLayout(new FillLayout(SWT.VERTICAL));
      txtHelp = new Text(comp_right, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
      this.setWeights(new int[] { tableWeight, helpWeight });
    }
    viewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        SsEntry entry = (SsEntry) ((TreeSelection) event.getSelection()).getFirstElement();
        // A row without help text shows its name instead, after message-field resolution.
        if (supportHelp && doRefreshOnSelectedEntry) {
          if (entry != null) {
            String help = entry.getHelpText();
            if (help == null)
              help = entry.getCellValue(StructViewer.INDEX_NAME);
            help = Util.resolveStringField(Plugin.MessageClasses, help);
            setHelpText(help);
          }
        }
      }
    });
  }

  /**
   * Overridable so subclasses can supply their own container for the help text.
   */
  protected Composite createHelpComposite(Composite parent) {
    return new Composite(parent, SWT.NONE);
  }

  public PropertyViewer getViewer() {
    return viewer;
  }

  public Composite getHelpComposite() {
    return comp_right;
  }

  public void setRefreshHelpOnSelectedEntry(boolean doRefresh) {
    doRefreshOnSelectedEntry = doRefresh;
  }

  /**
   * Works only when the help pane was created, that is, with a non-zero help weight, because
   * txtHelp is made only then.
   */
  public void setHelpText(String text) {
    txtHelp.setText(Util.wrapHelpText(text));
  }

  // Joins the field values as "0x.." tokens separated by spaces; "0x00" is inserted at appendIndex
  public String getArrayText(Integer appendIndex) {
    String result = "";
    int index = 0;
    ArrayList<SsEntry> uiOutput = viewer.getPropertyOutput();
    if (uiOutput != null) {
      for (SsEntry entry : uiOutput) {
        if (appendIndex != null) {
          if (index == appendIndex)
            result += "0x00 ";
        }
        int size = Util.val(entry.getCellValue(INDEX_SIZE));
        String value = entry.getCellValue(INDEX_VALUE);
        result += ((value.startsWith("0x")) ? "" : "0x") + value + " ";
        index += size;
      }
      result = result.trim();
    }
    return result;
  }

  // Full-width hex fields are split into single "0x.." bytes in reversed byte order
  public String getByteArrayText() {
    String result = "";
    ArrayList<SsEntry> uiOutput = viewer.getPropertyOutput();
    if (uiOutput != null) {
      int totalFields = uiOutput.size();
      for (int i = 0; i < totalFields; i++) {
        SsEntry entry = uiOutput.get(i);
        if (entry.isHexSubEntry())
          continue;
        int size = Util.val(entry.getCellValue(INDEX_SIZE));
        String value = entry.getCellValue(INDEX_VALUE);
        if (entry.getCell(INDEX_VALUE) instanceof SsCellHex) // hex cells keep no leading zeros
          value = Util.repeat('0', size * 2 - value.length()) + value;
        if (value.length() == size * 2) {
          value = Util.hexStringRevert(value);
          for (int j = 0; j < size; j++) {
            result += "0x" + Util.left(value, 2) + " ";
            value = value.substring(2);
          }
        } else if (value.startsWith("0x")) {
          result += value + " ";
        } else {
          int fieldSize = Util.val(entry.getCell(INDEX_SIZE).getValue());
          // Only a final multi-byte field may hold text, and each of its characters is emitted as
          // a hex code. Any other non-hex value raises an internal error.
          if (i == totalFields - 1 && fieldSize > 1) { // text
            for (char c : value.toCharArray()) {
              result += Util.hexString(c, 2, 2) + " ";
            }
          } else {
            Ui.showInternalError(Message.StructViewer_hex_val + Util.quote(value));
          }
        }
      }
      result = result.replace("  ", " ").trim();
    }
    return result;
  }

  /**
   * Holds a bit range, its width and an optional fixed default value.
   */
  public static class HexBitGroup {

    public String range;
    public int size;
    public String defaultValue;

    /**
     * The width is taken from the range as given. Two-number ranges are then stored as "high-low",
     * so both "4:7" and "4-7" become "7-4".
     */
    public HexBitGroup(String range, String defaultValue) {
      this.range = range;
      size = getBitSizeFromRange(this.range);
      if (defaultValue != null)
        defaultValue = Util.hexSymbolRemove(defaultValue);
      this.defaultValue = defaultValue;
      String[] items = range.replace(":", "-").split("-");
      if (items.length == 2) {
        if (Util.val(items[0]) > Util.val(items[1])) {
          this.range = items[0] + "-" + items[1];
        } else {
          this.range = items[1] + "-" + items[0];
        }
      }
    }

    /**
     * A group is read-only exactly when a default was given.
     */
    public boolean isReadOnly() {
      if (defaultValue != null) {
        return true;
      }
      return false;
    }

    /**
     * The width is the absolute difference of the two numbers plus one. "7:4" and "4-7" both give
     * 4, and a single bit gives 1.
     */
    public static int getBitSizeFromRange(String range) {
      int result = 1;
      String[] items = StructViewer.getRangeArray(range);
      if (items.length == 2) {
        result = Util.val(items[0]) - Util.val(items[1]);
        if (result < 0) {
          Debug.showDebugInfo("Negative bit size detected!!!", true);
          result = 0 - result;
        }
        result += 1;
      }
      return result;
    }
  }
}
