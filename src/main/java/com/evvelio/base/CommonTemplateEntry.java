/*
 * Holds one setting parsed from a colon-separated pattern of type, range, default, title, optional
 * help and optional group, and keeps its current value, display texts and UI flags. setPattern
 * drives the parsing: CommonTemplateEntryTokenizer splits the pattern, resolveToken strips the '_'
 * markers and swaps keyword tokens in the title using the shared nonTokenKeys table or Token, and
 * the type letter then decides how the range and default are checked and normalised. Later values
 * arrive through setValue, which maps them through the reverse field-value mapping, normalises
 * them with makeupValue, fires ValueChanged and tells an owning SsNode unless told to skip that.
 * Title and help each keep a resolved copy that their setters refresh, and dispose releases
 * listeners, mappings and text holders, leaving title and help null.
 */
package com.evvelio.base;

import com.evvelio.base.editor.KeywordEntry;
import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.events.INotification;
import com.evvelio.base.events.INotificationEventArgs;
import com.evvelio.base.events.Var;
import com.evvelio.base.events.WritableValue;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.GenericDataSet;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.graphics.Font;

/**
 * The entry of common template. 
 *
 */
public class CommonTemplateEntry implements SsNode.INodeData
{
    public boolean isPlainGroupNode = false;
    /**支持的Feature的前缀**/
    static public final String FEATURE_ARRAY = "ARRAY";
    static public final String FEATURE_LIST = "LIST";
    static public final String FEATURE_PASSHASH = "PASSHASH";
    static public final String FEATURE_FILEINPUT = "FILEINPUT";
    static public final String FEATURE_BUTTON = "BUTTON";
    static public final String FEATURE_ATTRS = "ATTRS";
    /*=======================================================================*/
    public static class FeatureFileInputJson {
        public String extinfo;
        public Boolean onlyFileName;
        public String copyto;
    }
    
    /*=======================================================================*/
    public static class FeatureArrayJson {
        /**
         * Of these fields, setPattern reads only fixed, which sets how many "0x00" items an empty
         * array default is filled with.
         */
        public Integer fixed;
        public Integer max;
        public Integer min;
        public int[] readOnly;
        public String[] callBack;
        public String[] combo;
    }
    
    /*=======================================================================*/
    public static class FeatureListJson {
        public String type;
        public Integer fixed;
        public Integer max;
        public Integer min;
        public String delimiter;
        public int[] readOnly;
        public String[] combo;
    }
    
    /*=======================================================================*/
    public static boolean isInstanceOf(Object o)
    {
        // instanceof is also false for null, so a null argument returns false here.
        if (! (o instanceof CommonTemplateEntry))
        {
            return false;
        }
        return true;
    }

    /**
     * Returns null both for null and for any object of another type, so callers need only one null
     * check.
     */
    public static CommonTemplateEntry cast(Object o)
    {
        if (o == null) { return null; }
        if (! isInstanceOf(o)) {
            return null;
        }
        return (CommonTemplateEntry)o;
    }
    /*=======================================================================*/
    public void inheritsDescriptions(CommonTemplateEntry that) {
        // Goes through the setters so that resolvedTitle and resolvedHelp are recomputed from the
        // copied raw texts.
        this.title.set(that.title.get());
        this.help.set(that.help.get());
    }
    
    public void setTitle(String title) {
        // title is null only after dispose has run, so this recreates a holder for an entry that
        // was disposed.
        if (this.title == null) {
            this.title = new WritableValue<String>();
        }
        this.title.set(title);
    }
    //--------------------------------------------------
    /**
     * 该模板与相关节点产生数据变化的时间戳
     */
    public long timestamp = System.currentTimeMillis();
    /**
     * Index 0 is FALSE and index 1 is TRUE, matching the index-based default lookup that
     * setPattern does for type 'b'.
     */
    private final static String[] BOOLEAN_RANGE = { "FALSE", "TRUE" };
    /**
     * isValidFeature checks these as prefixes of the range field, so a feature name may be
     * followed by JSON settings.
     */
    private final static String[] SUPPORTED_FEATURE = { FEATURE_ARRAY, FEATURE_LIST, FEATURE_PASSHASH, FEATURE_FILEINPUT, FEATURE_BUTTON, FEATURE_ATTRS };
    //--------------------------------------------------
    // define template attributes
    //--------------------------------------------------
    public static class TemplateAttributes {
        //--------------------------------------------------
        // define optional flag, default is false
        //--------------------------------------------------
        public Boolean Optional = false;
        //--------------------------------------------------
        // define new range string
        //--------------------------------------------------
        public String RangeString = null;
    }
    /**模板属性对象，由ATTRS Feature解析得到**/
    TemplateAttributes mAttributes = null;
    /**
     * Positions of the fields in the tokenized pattern: type, range, default, title, help, group;
     * only the first four are required.
     */
    public static final int INDEX_TYPE = 0;
    public static final int INDEX_RANGE = 1;
    public static final int INDEX_DEFAULT = 2;
    public static final int INDEX_TITLE = 3;
    public static final int INDEX_HELP = 4;
    public static final int INDEX_GROUP = 5;

    /**
     * True only when an ATTRS feature was parsed and its Optional flag is true; with no ATTRS
     * feature every entry counts as required.
     */
    public boolean isOptional() {
        if (mAttributes == null || mAttributes.Optional == null) {
            return false;
        } else {
            if (mAttributes.Optional) {
                return true;
            } else {
                return false;
            }
        }
    }
    /**布尔类型的字符串值与布尔值的对应关系**/
    static final BaseDictionary<String,Boolean> booleanStyleValue = new BaseDictionary<String,Boolean>().getBuilder()
            .map("true", true)
            .map("y", true)
            .map("yes", true)
            .map("1", true)
            .map("false", false)
            .map("n", false)
            .map("no", false)
            .map("0", false)
            .build();
	/** 与模板相关的节点 */
    public Object owner;
    /**
     * 与节点产生关系的Key
     */
	public String ownerKey;  
    /**
     * Type letter taken from the first character of the pattern's type field; it selects width
     * rules, range handling and value normalisation.
     */
    private char type;
    private int width;
    /**
     * For choice types ('b', 'c', 'C') this holds the selectable items; for numeric types it holds
     * the raw range string as its only item.
     */
    private String[] range;
    
    /*=======================================================================*/
    private String value;
    /**
     * Looks up the lower-cased value in booleanStyleValue, so "Yes" becomes "yes" and yields true,
     * while empty or unknown text such as "2" yields false. getValue runs makeupValue first, so
     * the value may be normalised before the lookup.
     */
    public boolean GetBoolValue()
    {
        String val = getValue();
        if (Util.CString.IsNullOrEmpty(val)) { return false; }
        String lcVal = val.toLowerCase();
        if (booleanStyleValue.ContainsKey(lcVal))
        {
            return booleanStyleValue.get(lcVal);
        }
        else { return false; }
    }
    
    private String group;        // Group name for template tab presentation
    /**
     * Entries whose order is never set keep the largest int value.
     */
    private int order = Integer.MAX_VALUE;           // Showing order in list
    private boolean readOnly;        // 设置为ture时，值不可以改变
    private boolean hidden;            // 数据是隐藏项，不在界面上显示。
    private Font font;    
    private String pattern;
    private String keyword;
    private String keyType;
    private boolean isProvider;
    private boolean isConsumer;
    
    /**
     * Free-form per-entry data read and written through getData, setData, containsDataKey and
     * removeData; clone merges it into the copy.
     */
    private GenericDataSet dataSet = new GenericDataSet();
    
    /**
     * Set from the range field whenever that field is non-empty, whether or not it names a
     * supported feature.
     */
    private String featureKey;   
    private String bitGroup;          // Bit group name
    /**Xml中使用的名称，从SS中得到的名称**/
    private String xmlKey;
    /**
     * fieldValueMapping is kept as given, and fieldValueReverseMapping is built from it with keys
     * and values swapped; setValue uses the reverse one.
     */
    private BaseDictionary<String, String> fieldValueMapping;
    private BaseDictionary<String, String> fieldValueReverseMapping;
    
    /**
     * Created lazily by onValueChanged, so it stays null, and setValue fires nothing, until a
     * listener asks for it.
     */
    private EventDelegate<INotification<INotificationEventArgs.INotificationEventArg1<String>>> ValueChanged;
    
    public GenericDataSet getDataSet() {
        return dataSet;
    }
    
    public BaseDictionary<String, String> getFieldValueMapping() {
        return fieldValueMapping;
    }

    public BaseDictionary<String, String> getFieldValueReverseMapping() {
        return fieldValueReverseMapping;
    }

    public void setIsProvider(boolean bEnable)
    {
        isProvider = bEnable;
    }
    //--------------------------------------------------
    // set field value mappings
    //--------------------------------------------------
    public void setFieldValueMappings(BaseDictionary<String, String> mapping)
    {
        // setup new mapping dictionaries
        fieldValueMapping = mapping;
        // With a null mapping only fieldValueMapping is cleared; the reverse mapping is not
        // rebuilt.
        if (mapping == null) { return; }
        fieldValueReverseMapping = new BaseDictionary<String, String>();
        for (String key : mapping.Keys())
        {
            String val = mapping.get(key);
            // When two keys share a value, the reverse entry keeps whichever key is visited last.
            // Example: {"1":"On"} gives the reverse {"On":"1"}.
            fieldValueReverseMapping.set(val, key);
        }
    }
    
    /**
     * clone deep-copies these nodes with clone(true, null); nestedTemplateEntries is not carried
     * into the copy.
     */
    public ArrayList<SsNode> nestedTemplate = new ArrayList<SsNode>(); // Dependent template
    public ArrayList<CommonTemplateEntry> nestedTemplateEntries = null;  // Nested template entries (for template mode)
    //--------------------------------------------------
    // define help variable to store string data
    //--------------------------------------------------
    WritableValue<String> help = new WritableValue<String>() {
        @Override
        public void set(String value) {
            super.set(value);
            // Every write re-resolves the help text, so resolvedHelp always follows the latest raw
            // value set through this holder.
            resolvedHelp = Util.resolveStringField(Plugin.MessageClasses, value);
        }
    };
    //--------------------------------------------------
    // define title variable string data
    //--------------------------------------------------
    WritableValue<String> title = new WritableValue<String>() {
        @Override
        public void set(String value) {
            super.set(value);
            // Keeps resolvedTitle in step with the raw title so getTitle can return the cached
            // text without resolving again.
            resolvedTitle = Util.resolveStringField(Plugin.MessageClasses, value);
        }
    };
    
    String resolvedHelp;
    String resolvedTitle;
    
    //----------------------------------------------------
    // setup on value changed event
    //----------------------------------------------------
    public EventDelegate<INotification<INotificationEventArgs.INotificationEventArg1<String>>> onValueChanged()
    {
        // Lazy creation means repeated calls return the same delegate, so listeners added through
        // different calls share one event.
        if (ValueChanged == null)
        {
            ValueChanged = new EventDelegate<INotification<INotificationEventArgs.INotificationEventArg1<String>>>();
        }
        return ValueChanged;
    }
    
    public void setHelp(String help) {
        this.help.set(help);
    }
    
    public void setGroup(String grp) {
        this.group = grp;
    }

    @Override
    public CommonTemplateEntry clone() {
        // The copy starts from the default constructor and then takes fields one by one; owner,
        // ownerKey, mAttributes, timestamp, listeners and nestedTemplateEntries are not copied.
        CommonTemplateEntry result = new CommonTemplateEntry();
        result.type = this.type;
        result.width = this.width;
        // The range array and the font object are shared by reference between the original and the
        // copy.
        result.range = this.range;
        result.value = this.value;
        // Either holder can be null once dispose has run, so the text is copied only when both
        // sides still have one.
        if (result.title != null && this.title != null) result.title.set(this.title.get());
        if (result.help != null && this.help != null) result.help.set(this.help.get());
        result.readOnly = this.readOnly;
        result.hidden = this.hidden;
        result.font = this.font;
        result.pattern = this.pattern;
        result.keyword = this.keyword;
        result.keyType = this.keyType;
        result.isProvider = this.isProvider;
        result.isConsumer = this.isConsumer;
        // The copy's dataSet starts empty, so merging with replacement leaves it holding the same
        // keys and values as the source.
        result.dataSet.mergeReplace(this.dataSet);
        result.featureKey = this.featureKey;
        result.bitGroup = this.bitGroup;
        result.xmlKey = this.xmlKey;
        result.group = this.group;
        result.order = this.order;
        if (this.fieldValueMapping != null) {
            result.fieldValueMapping = this.fieldValueMapping.clone();
        }
        if (this.fieldValueReverseMapping != null) {
            result.fieldValueReverseMapping = this.fieldValueReverseMapping.clone();
        }
        // Each nested node is cloned in turn, so editing the copy's nested nodes leaves the
        // original's untouched.
        for(SsNode nestedNode : nestedTemplate) {
            result.nestedTemplate.add(nestedNode.clone(true, null));
        }
        return result;
    }
    
    /**
     * Static table shared by all entries; while it is null, resolveToken leaves titles that lack a
     * Token key unchanged.
     */
    private static KeywordEntry[] nonTokenKeys;
    public static void initNonTokenKeys(KeywordEntry[] keyList) {
        nonTokenKeys = keyList;
    }
    
    
    public CommonTemplateEntry() {
    }
    
    /**
     * Uses the non-erasing form, so keyword targets in the title are replaced by their replacement
     * text rather than removed.
     */
    public CommonTemplateEntry(String pattern) {
        this(pattern, false);
    }
    
    /**
     * An invalid pattern is only logged through Tracer.D; the object is still built with whatever
     * fields setPattern managed to set before it stopped.
     */
    public CommonTemplateEntry(String pattern, boolean eraseTarget) {
        String error = setPattern(pattern, eraseTarget);
        if(error != null) {
        	Tracer.D("Invalid template pattern " + Util.quote(error, "()") + ":\n\n" + pattern);
        }
    }
    
    /**
     * 检测元素是否支持的Feature 
     */
    public static boolean isValidFeature(String key) {
        // Prefix match against SUPPORTED_FEATURE, so "ARRAY" followed by JSON text is accepted.
        // key must not be null, since startsWith is called on it.
        boolean result = false;
        for (String feature : SUPPORTED_FEATURE)
        {
            if (key.startsWith(feature))
            {
                result = true;
                break;
            }
        }
        return result;
    }
    
    public String setPattern(String patternText) {
    	return setPattern(patternText, false);
	}

    
	/**
	 * Carries the flags and the rewritten title out of resolveToken so that setPattern and getHelp
	 * can take only the parts they need.
	 */
	public static class ResolveTokenResult{
    	public boolean isProvider;
    	public boolean isConsumer;
    	public boolean readOnly;
    	public String keyType;
    	public String keyword;
    	public String result;
    	public String value;
        public boolean hidden;
    }
    
    /**
     * Takes a title, returns it with '_' markers removed and keyword text replaced or erased, and
     * reports keyword, key type, provider or consumer role, read-only and hidden flags. value is
     * passed through unchanged except for the consumer case. txt must be non-empty, because its
     * first and last characters are read; setPattern rejects an empty title before calling.
     */
    public static ResolveTokenResult resolveToken(boolean eraseTarget, String txt, String value) {
    	ResolveTokenResult ret = new ResolveTokenResult();
    	Var<String> title = new Var<String>(txt);
    	String target = null;
        String replacement = null;
    	
        // A null tokenKey means the title holds no key that Token recognises, and only the
        // nonTokenKeys table is tried.
        String tokenKey = Token.checkTokenKey(title.get());
        ret.isConsumer = false;
        ret.isProvider = false;
        ret.keyword = null;
        ret.value = value;
        
        if(tokenKey == null) {
        	// 1. Process keywords which are with value and can not replace title, such as "$(SpbSPI,010)$(Val_ProdAsset_Enable,000)" 
        	if (title.get().contains("$")) {
        		// With the table unset, '$' text in the title is left as it stands and no warning
        		// is shown.
        		if (nonTokenKeys != null) {
        			// Only the first pair of '$' is used, and the text between them, both '$'
        			// included, is the candidate key; for "ab$X$cd" that is "$X$".
        			int n1 = title.get().indexOf("$");
        			int n2 = title.get().indexOf("$", n1+1);
        			if (n2>n1) {
        				String tempKey = title.get().substring(n1, n2+1);
        				for(KeywordEntry keywordEntry : nonTokenKeys) {
        					// Only an exact match counts, and the first matching entry wins.
        					if (!tempKey.equals(keywordEntry.key)) continue;
        					target = keywordEntry.key;
        					replacement = keywordEntry.replacementText;
        					ret.readOnly = keywordEntry.readOnly;
        					// set keyword for scenario of "$(KW,<none>)"
        					ret.keyword = keywordEntry.key;
        					break;
        				}
        				// A '$'-delimited key that is not in the table is reported, and the title
        				// keeps it unchanged because target stays null.
        				if (target == null) {
                        	Debug.showDebugInfo(Message.CommonTemplateEntry_un_kword + Util.quote(tempKey));
        				}
        			}else {
        		    	// A single '$' with no closing partner is reported as a reserved
        		    	// character.
        		    	Debug.showDebugInfo(Message.CommonTemplateEntry_reser_char + Util.quote("$") + Message.CommonTemplateEntry_used, true);
        			}

        		}
        	}
        }else { //if(tokenKey != null)
            // 2. Process keywords which can replace title, such as "$(MyKW,000)".
            int n1 = tokenKey.indexOf("_");
            // An '_' after the first character splits the key: the text after it up to the next
            // '$' becomes keyType, and the part before it, closed with a '$', becomes the keyword.
            if (n1 > 0)
            {
                int n2 = tokenKey.indexOf('$', n1 + 1);
                ret.keyType = tokenKey.substring(n1 + 1, n2);
                ret.keyword = Util.left(tokenKey, n1) + "$";
            }
            else
            {
                // Without an '_' the whole token key is the keyword and keyType stays null.
                ret.keyword = tokenKey;
            }
            // process title field
    		if (tokenKey.startsWith("(`")) {
    			// A token key starting with "(`" always removes its text from the title, whatever
    			// the caller passed.
    			eraseTarget = true;
			}
            // When the title holds the key in its quoted form, the entry consumes the keyword;
            // otherwise the entry provides it.
            String consumer = Util.quote(tokenKey, "()");
            if (title.get().contains(consumer)) { // this is a consumer
            	ret.isProvider = false;
            	ret.isConsumer = true;
                target = consumer;
                // if the keyword is consumer and value is blank then set key = NULL_ID
                if (value == null || value.isEmpty()) {
                	// A consumer with no default value gets "NULL_ID" as its value.
                	ret.value = "NULL_ID";
                }
            }
            else { // this is a provider
                // A provider's target is the keyword itself, so that is the text replaced or
                // erased in the title.
                ret.isProvider = true;
                ret.isConsumer = false;
                target = ret.keyword;
            }
            
            // The replacement text comes from Token for the chosen keyword; when it is null the
            // title keeps the target text.
            replacement = Token.getReplacementText(ret.keyword);
        }
        
        // A leading '_' marks the entry read-only and is dropped from the title, so "_Speed"
        // becomes "Speed".
        if (title.get().charAt(0) == '_')
        {
            title.set(title.get().substring(1));
            ret.readOnly = true;
        }
        // "_" used as tail to indicate hidden item, such as "L2 Cache Ways_"
        if (title.get().charAt(title.get().length() - 1) == '_') {
            // A trailing '_' marks the entry hidden and is dropped, so "_Speed_" ends as "Speed",
            // both read-only and hidden.
            title.set(title.get().substring(0, title.get().length() - 1));
            ret.hidden = true;
        }
        // Replacement runs after the '_' markers are removed, so the markers never reach the
        // replacement text.
        if (target != null && replacement != null) {
            if (eraseTarget) {
                title.set(title.get().replace(target, ""));
            } else {
                title.set(title.get().replace(target, replacement));
            }
        }
        // When nothing matched, the result is the title with only its '_' markers removed.
        ret.result = title.get();
        
        return ret;
	}
    /**
     * Returns the second tokenized field, or an empty string when the pattern has fewer than two
     * fields.
     */
    public static String retrieveRangeStringFromPattern(String patternText) {
        ArrayList<String> fields = new CommonTemplateEntryTokenizer().tokenize(patternText);
        if (fields.size() < 2) {
            return "";
        }
        return fields.get(1);
    }

    /**
     * Splits a pattern at ':' except inside a '{' ... '}' block, so a brace value may contain
     * colons.
     */
    public static class CommonTemplateEntryTokenizer {
        public ArrayList<String> fields = new ArrayList<String>();

        /**
         * Trace for "b:{a:b}:1:T": "b" is added at the first ':'; '{' opens a block where ':' is
         * copied; '}' closes it; then "{a:b}", "1" and finally "T" are added, giving ["b",
         * "{a:b}", "1", "T"]. Empty input gives an empty list.
         */
        public ArrayList<String> tokenize(String tok) {
            ArrayList<String> ret = new ArrayList<String>();
            StringBuilder strb = new StringBuilder();
            // '\0' means no block is open; otherwise it holds the character that will close the
            // current block.
            char endChar = '\0';
            char[] charArr = tok.toCharArray();
            int i;
            int nestLevel = 0;
            for (i = 0; i < charArr.length; ++i) {
                char c = charArr[i];
                if (endChar == '\0') {
                    // Outside a block a ':' ends the current field; the ':' itself is not kept.
                    if (c == ':') {
                        ret.add(strb.toString());
                        strb = new StringBuilder();
                    } else if (c == '{') {
                        ++nestLevel;
                        strb.append(c);
                        endChar = '}';
                    } else {
                        strb.append(c);
                    }
                } else {
                    // Inside a block only the closing character is looked at; a second '{' is
                    // copied as plain text, so nestLevel only moves between 0 and 1.
                    if (c == endChar) {
                        --nestLevel;
                        // The closing brace is kept in the field and normal splitting resumes
                        // after it.
                        if (nestLevel == 0) {
                            // escape end char, such as $(KeyName,{oS:\:_0x20}),
                            // for string with ":" used for delimiter\tokenize.
                            strb.append(c);
                            endChar = '\0';
                        }
                    } else {
                        strb.append(c);
                    }
                }
            }
            // when the last one is empty
            if (charArr.length > 0 && charArr[charArr.length - 1] == ':') {
                // A trailing ':' adds an empty last field, so "a::" yields ["a", "", ""] and the
                // field count includes that empty field.
                ret.add("");
            } else if (strb.length() > 0) {
                ret.add(strb.toString());
            }
            return ret;
        }
    }

    /**
     * Returns the tokenizer's fields as an array, in pattern order.
     */
    public static String[] getTokenFields(String patternText) {
        CommonTemplateEntryTokenizer tokenizer = new CommonTemplateEntryTokenizer();
        return Delegates.forall(tokenizer.tokenize(patternText)).toArray();
    }
    
    /**
     * Set pattern to common template.
     *
     * @param patternText The pattern string.
     * @return Error Message (null if success).
     */
    public String setPattern(String patternText, boolean eraseTarget) {
    	
    	String errorMsg = null; 
    	//no hidden property, need to set readOnly value to default-false
    	// every time when pattern changes
    	readOnly = false;
    	// Both flags are cleared on every call, so a pattern that drops a '_' marker also drops
    	// the read-only or hidden state of a previous pattern.
    	hidden = false;
       
        pattern = patternText;        
        
        // Fields follow the INDEX_* positions; for example "d8::5:Count" gives type "d8", an empty
        // range, default "5" and title "Count".
        String[] fields = getTokenFields(patternText);
        
        // The pattern string should be splited to at least 4 parts by ':'
        if (fields.length < 4) {
        	// With fewer than four fields nothing after this point runs, so type, value, range and
        	// help keep their earlier values.
        	errorMsg = Message.CommonTemplateEntry_wrong_num;
            return errorMsg;
        }

        // Extra fields beyond six are only logged; parsing continues and ignores them.
        if (fields.length > 6) {
            System.err.println("CommonTemplateEntry.setPattern " + Message.CommonTemplateEntry_wrong_num + " ... pattern=" + patternText);
        }

        // Parse the field 3: the title
        title.set(fields[INDEX_TITLE]);
        // An empty title stops parsing here; resolveToken could not inspect its first and last
        // characters otherwise.
        if (title.get().length() == 0) {
            errorMsg = Message.CommonTemplateEntry_text_not_option;
            return errorMsg;
        }
        // Parse the field 4: the help
        if (fields.length >= 5) {
            // An empty help field here still falls through to the default below.
            help.set(fields[INDEX_HELP]);
        }
        //此时如果help为空，则将它显示为title显示的内容(被"_"的去除)
        if (Util.CString.IsNullOrEmpty(help.get())) {
            // Help defaults to the raw title with a leading '_' removed, so the read-only marker
            // does not show in help text.
            if (title.get().charAt(0) == '_') {
                help.set(title.get().substring(1));
            }
            else {
                help.set(title.get());
            }
        }

        // Parse the field 5: the group
        if (fields.length >= 6) {
            // group keeps its previous value when the pattern has no sixth field.
            group = fields[INDEX_GROUP];
        }        
        
        // Parse the field 0: the data type and width (bit(s))
        String typeField = fields[INDEX_TYPE];
        // Only the first character is the type; the rest of the field carries the width or, for
        // 'h', a bit group name in parentheses.
        type = typeField.charAt(0);
        // Type 'b' is always one bit wide, and any digits after it are not read.
        if (type == 'b') {
            width = 1;
        } else if (type == 'd' || type == 'h' || type == 'z' || type == 's') {
            // Width for these types comes from Util.val on the text after the type letter.
            width = Util.val(typeField.substring(1));
        } else if (type == 'f' ) {
            // Type 'f' has a fixed width of 32; any text after the letter is not read.
            width = 32;
        } else {
            width = 0;
        }
        // Check whether the field 0 contain the bit group name
        bitGroup = type == 'h' ? Util.getTextInBetween(typeField, "(", ")") : null;
        // Parse the field 2 the default value property
        value = fields[INDEX_DEFAULT];        
        
        // The title before token resolution is kept so that help still tracking the raw title can
        // be switched to the resolved one.
        String origTitle = title.get();
        // Runs after the title, help and value are set, because resolveToken may rewrite both the
        // title and the consumer's empty value.
        ResolveTokenResult res = resolveToken(eraseTarget, title.get(), value);
        
    	keyType = res.keyType;
    	keyword = res.keyword;
    	title.set(res.result);
        // Help that was only a copy of the raw title follows the resolved title, while help given
        // explicitly is kept.
        if (!origTitle.equals(title.get()) && help.get().equals(origTitle)) {
            help.set(title.get());
        }
        // The provider and consumer flags change only when a keyword was found; otherwise the
        // values from an earlier pattern or setIsProvider stay.
        if (!Util.CString.IsNullOrEmpty(keyword)) {
            isConsumer = res.isConsumer;
            isProvider = res.isProvider;
        }
        if (res != null){
            // Flags and value come from resolveToken, so a consumer's empty default has become
            // "NULL_ID" at this point.
            readOnly = res.readOnly;
            hidden = res.hidden;
            value = res.value;
        }
        // Same rule once more after readOnly and hidden are applied: help equal to the original
        // title, or empty, becomes the resolved title.
        if(origTitle.equals(help.get()) || Util.CString.IsNullOrEmpty(help.get())){
            help.set(title.get());    	
        }
        // Parse the field 1: the range/option
        String rangeString = fields[INDEX_RANGE].trim();
        // Type 's' takes the range field only as a feature key; its range is not filled here and
        // the switch below is not reached.
        if (type == 's') {
            // An empty range field leaves featureKey as it was before this call.
            if (!rangeString.isEmpty()) {
                // Type 's' key default value supports string provider
                // Only key contain the feature pattern will define the feature key
                featureKey = rangeString;
                if (isValidFeature(featureKey)) {
                    // Array default value (feature) will reset the string value
                    if (featureKey.startsWith(FEATURE_ARRAY)) {
                        // Without JSON after "ARRAY", or with no fixed value, the item count stays
                        // 0.
                        Integer fixed = 0;
						// The text after the feature name, for example the JSON after "ARRAY", is
						// what gets parsed.
						String arrayInfo = featureKey.substring(FEATURE_ARRAY.length());
						if(!Util.CString.IsNullOrEmpty(arrayInfo)) {
							// An exception from parsing is not caught here and leaves this method,
							// unlike the ATTRS branch below.
							FeatureArrayJson json = JSON.deserialize(arrayInfo, FeatureArrayJson.class);
							fixed = json.fixed == null ? 0 : json.fixed;
						}
						
						// Only an empty default is filled; a default from the pattern is kept as
						// written.
						if(this.value.isEmpty()) {
							for(int i = 0 ; i < fixed ; i ++) {
								if (!this.value.isEmpty()) {
									this.value += " ";
								}
								// With fixed 3 the value becomes "0x00 0x00 0x00", with a space
								// before every item but the first.
								this.value += "0x00";
                            }
                            // Returns early with no error; readOnly, hidden and the value are
                            // already set at this point.
                            return errorMsg;
                        }
                    }
                } else if (Debug.CommonTemplateEntryDebugUnsupportedFeature && Util.val(featureKey) <= 0) {
                    // Logged only when the debug switch is on and the range field does not read as
                    // a positive number through Util.val.
                    Tracer.D("Unsupported feature " + Util.quote(featureKey) + " defined in:" + "\n\n" + patternText);
                }
            }
        } else {
            // For all other types a non-empty range field may be a feature; otherwise it is used
            // as the range text itself.
            if (!Util.CString.IsNullOrEmpty(rangeString)) {
                // Type 'b' 'c' 'd' and 'h' key range supports provider
                // Only key contain the feature pattern will define the feature key
                featureKey = rangeString;
                // Of the supported features only ATTRS is acted on here; other feature names stay
                // in rangeString and feed the range parsing below.
                if (isValidFeature(featureKey)) {
	                // TODO: it still needs to process the remaining feature information
	                // read information from feature pattern and set range string
                    if (featureKey.startsWith(FEATURE_ATTRS)) {
                        // process attributes definition
                        String attrInfo = featureKey.substring(FEATURE_ATTRS.length());
                        // "ATTRS" with no text after it leaves mAttributes unchanged and
                        // rangeString as the full feature key.
                        if (!Util.CString.IsNullOrEmpty(attrInfo)) {
                            try {
                                // The parsed object is kept in mAttributes, where isOptional reads
                                // its Optional flag.
                                TemplateAttributes json = JSON.deserialize(attrInfo, TemplateAttributes.class);
                                // keep a reference of parsed attributes
                                mAttributes = json;
                                // RangeString inside ATTRS replaces the range field; when absent
                                // the range becomes empty.
                                rangeString = mAttributes.RangeString;
                                if (rangeString == null) {
                                    rangeString = "";
                                }
                            } catch(Exception ee) {
                                // A parse failure is only logged, leaving rangeString as the whole
                                // feature key and mAttributes as before.
                                Tracer.D(ee);
                            }
                        }
                    }
                } else if (Debug.CommonTemplateEntryDebugUnsupportedFeature && Util.val(featureKey) <= 0) {
                    Tracer.D("Unsupported feature " + Util.quote(featureKey) + " defined in:" + "\n\n" + patternText);
                }
            }
            
            //----default value is "0" unless optional----
            if (!isOptional() && this.value.isEmpty()) {
                // Required entries with no default get "0", which for choice types selects the
                // first range item through the index lookup below.
                this.value = "0";
            }
        	
            
            // Errors found below are only recorded: parsing goes on, fields are still set, and a
            // later error message overwrites an earlier one.
            switch (type) {
                // 'C' gets the same range and default handling as 'c'.
                case 'C': // like 'c'
                case 'b':
                case 'c': {
                    //----range处理----
                    range = rangeString.split(",");
                    //----items dynamically from signature
                    if(rangeString.startsWith("%/")) {
                        // A range beginning with "%/" is filled at run time from elsewhere, so the
                        // value is kept as given and range is just the comma split.
                        break;
                    }
                    // if rangeString contains multiple items, then keep original as choices
                    if (range.length > 0) {
                        // A default given as item text is turned into its index; with range
                        // "Low,High" and value "High", idx is 1 and the value becomes "1".
                        int idx = Util.indexOfArray(range, this.value);
                        //----通过设置默认值，来显示默认值----
                        if (idx >= 0) {
                            // The index string is turned back into item text below, so a default
                            // written as a range item ends as that item.
                            this.value = String.valueOf(idx);
                        }
                    }
                    //----range处理----
                    if (type == 'b') {
                        // An empty range gives FALSE and TRUE, so the default's index picks index
                        // 0 for FALSE or index 1 for TRUE.
                        if (rangeString.isEmpty()) {
                            // Assigns the shared static array itself, so changing its items would
                            // affect every boolean entry.
                            range = BOOLEAN_RANGE;
                        }
                        else if (range.length != 2) {
                            // A non-empty boolean range must have exactly two items; the message
                            // is still returned after the value lookup below runs.
                            errorMsg = Message.CommonTemplateEntry_param_err_bool;
                        }
                    }
                    else {
                        // For 'c' and 'C' Util.getRangeArrayFromRangeString may give a different
                        // item list; when it returns null the comma split is kept.
                        String[] nextRange = Util.getRangeArrayFromRangeString(rangeString);
                        if (nextRange != null) {
                            range = nextRange;
                        }
                    }
                    //----设置默认值----
                    
                    int defValIdx = Util.val(this.value);
                    
                    // An index past the last item is reported and falls back to item 0 so the
                    // value still comes from the range.
                    if (range == null || defValIdx >= range.length) {
                        errorMsg = Message.CommonTemplateEntry_def_idx + this.value + Message.CommonTemplateEntry_out_range;
                        defValIdx = 0;
                    }
                    //----设置默认值----
                    boolean skipReInitValue = false;
                    // A lone dynamic range item is not a real choice, so the value must not be
                    // replaced by it.
                    if (range.length == 1) {
                        // a single %/.../% range is resolved dynamically, keep the value as is
                        if (range[0].startsWith("%/") && range[0].endsWith("/%")) {
                            // The range item must both start with "%/" and end with "/%" to be
                            // treated as dynamic.
                            skipReInitValue = true;
                        }
                    }
                    // The stored value becomes the item text, not its index; for example index "1"
                    // with range ["Low","High"] gives "High".
                    if (!skipReInitValue) {
                        // After this line a choice entry's value always equals one of its range
                        // items unless the range is dynamic.
                        this.value = range[defValIdx];
                    }
                    //----设置默认值----
                    
                    break;
                }
                // 'L' entries skip range and value checks completely.
                case 'L':
                    break;
                // The numeric types share one width check and differ only in which format test
                // their default must pass.
                case 'd':
                case 'f':
                case 'h':
                case 'z': {
                    // Width must be 1 to 64; outside that the default's format is not checked at
                    // all.
                    if (width <= 0 || width > 64) {
                    	errorMsg = Message.CommonTemplateEntry_inv_data_width;
                    } else {
                        // 'd' and 'z' defaults must pass Util.isDec, 'h' must pass Util.isHex and
                        // 'f' must pass Util.isFloat; a failure is only reported.
                        if (    (type == 'd' && !Util.isDec(this.value)) || 
                        		(type == 'h' && !Util.isHex(this.value)) ||	
                        		(type == 'z' && !Util.isDec(this.value)) ||
                        		(type == 'f' && !Util.isFloat(this.value))) 
                        {                   
                        	errorMsg = Message.CommonTemplateEntry_def_val_not_match;
                        }
                    } 
                    // if only enter one range value by using pattern =%/Range string/%, 
                    if (!Util.CString.IsNullOrEmpty(rangeString)) {
                            // The range text, such as a "%/.../%" form, is kept whole as a single
                            // item rather than split at commas.
                            range = new String[1];
                            range[0] = rangeString;
                    }
                    break;
                }
                // Any other type letter is reported here, since 's' never reaches this switch.
                default:
                    errorMsg = Message.CommonTemplateEntry_un_data_type;
                    break;
            } // end switch
        }
        // Null means the pattern parsed without errors; otherwise it is the last message recorded,
        // while the fields keep whatever was parsed.
        return errorMsg;
    }
    
    /**
     * Get the pattern string.
     *
     * @return The pattern string.
     */
    public String getPattern() {
        return pattern;
    }
    
    /**
     * @return the group
     */
    public String getGroup() {
        return group;
    }
    
    /**
     * @return the showing order
     */
    public int getShowingOrder() {
        return order;
    }
    
    /**
     * Sets the value returned by getShowingOrder; nothing else in this class reads it.
     */
    public void setShowingOrder(int order) {
        this.order = order;
    }
    
    public boolean containsDataKey(String key) {
        return dataSet.containsKey(key);
    }

    /**
     * @return the userData
     */
    @SuppressWarnings("unchecked")
    public <T> T getData(String key) {
        // The stored object is cast to whatever type the caller expects, so a wrong type fails at
        // the caller's assignment, not here.
        return dataSet.get(key);
    }
    
    public Object removeData(String key) {
        // Removes the key straight from the dataSet's dictionary and returns what it held there.
        return dataSet.getDictionary().remove(key);
    }

    /**
     * @return the type
     */
    public char getType() {
        return type;
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }
    
    /**
     * @return the range
     */
    public String[] getRange() {
        return range;
    }
    
    /**
     * @return the title
     */
    public String getTitle() {
        // process resolve title to be able to use additional parameters '0', '01' etc...
        if (resolvedTitle == null) {
            // The cache is filled lazily on first use and refreshed by every title.set afterwards.
            resolvedTitle = Util.resolveStringField(Plugin.MessageClasses, this.title.get());
        }
        return resolvedTitle;
    }
    
    /**
     * @return the help
     */
    public String getHelp() {
        // A cached help text containing '$' is passed through resolveToken without erasing, and
        // the rewritten text replaces the cache, so tokens in help show their replacement text.
        if (resolvedHelp != null && !Util.CString.IsNullOrEmpty(resolvedHelp)) {
            if (resolvedHelp.indexOf("$") > -1) {
                // The help text is passed as both title and value; only the rewritten title is
                // used.
                resolvedHelp = resolveToken(false, resolvedHelp,resolvedHelp).result;
            }
        } else {
            resolvedHelp = Util.resolveStringField(Plugin.MessageClasses, this.help.get());
        }
        return resolvedHelp;
    }
    
    /**
     * @return the keyword
     */
    @Override
    public String getKeyword() {
        return keyword;
    }
    
    public String getKeyType() {
    	return keyType;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isProvider() {
        return isProvider;
    }
    
    public boolean isConsumer() {
        return isConsumer;
    }
    
    public boolean isReadOnly() {
        return readOnly;
    }
    
    /**
     * @return the featureKey
     */
    public String getFeatureKey() {
        return featureKey;
    }
    /**
     * @return the bit group name
     */
    public String getBitGroup() {
        return bitGroup;
    }
    /**
     * @return the key for xml database
     */
    public String getXmlKey() {
        return xmlKey;
    }
	/**
	 * @return the font
	 */
	public Font getFont() {
		return font;
	}
	
	/**
	 * @param c the type to set
	 */
	public void setType(char c) {
		type = c;
	}

	/**
	 * @param w the width to set
	 */
	public void setWidth(int w) {
		width = w;
	}
	
	/**
	 * @param key, val the user data to set
	 */
	public void setData(String key, Object data) {
        dataSet.set(key, data);
    }

	/**
	 * @param val the keyword to set
	 */
	public void setKeyword(String val) {
		keyword = val;
	}

	/**
	 * @param val the keyType to set
	 */
	public void setKeytype(String val) {
		keyType = val;
	}
	/**
	 * @param state the hidden state to set
	 */
	public void setHidden(boolean state) {
		hidden = state;
	}

	/**
	 * @param state the read-only state to set
	 */
	public void setReadOnly(boolean state) {
		readOnly = state;
	}
	
	/**
	 * @param range the range to set
	 */
	public void setRange(String[] range) {
		this.range = range;
	}
	
	/**
	 * @param font the font to set
	 */
	public void setFont(Font font) {
		this.font = font;
	}

    public void setXmlKey(String newKey)
    {
        setXmlKey(newKey,false);
    }
	
	/**
	 * @param newKey the xml key to set
     * @param disableWarning
	 */
	public void setXmlKey(String newKey, boolean disableWarning) {
		// A change of an already set key is reported unless warnings are disabled; the new key is
		// stored either way, and setting it the first time raises no report.
		if (!disableWarning && xmlKey != null &&        !xmlKey.equals(newKey))
        {
            Debug.showDebugInfo("XML key changed from " + Util.quote(xmlKey) + " to " + Util.quote(newKey), true);
        }
        xmlKey = newKey;
	}

	/**
	 * Check the specified data if in the range of this template.
	 *
	 * @param data
	 * @return
	 */
	public boolean isInRange(String data) {
		// Returns true when Util.indexOfArray finds data in range, so a choice value must match an
		// item's text to count.
		if (Util.indexOfArray(range, data) >= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return the value
	 */
	@Override
	public String getValue() {
        // makeupValue rewrites the stored value on each read, so reading can change the field
        // itself, not only the result.
        makeupValue();
		return value;
	}
	
    /**
     * @param dataValue
     */
    public String getValueMappingConversion(String dataValue)
    {
        CommonTemplateEntry dataEntry = this;
        // Converts only when a non-empty reverse mapping holds the incoming text; anything else
        // passes through as given. With reverse {"On":"1"}, "On" becomes "1".
        if ( dataEntry.getFieldValueReverseMapping() != null && !(dataEntry.getFieldValueReverseMapping().IsEmpty.get()) && !Util.CString.IsNullOrEmpty(dataValue) && dataEntry.getFieldValueReverseMapping().ContainsKey(dataValue) )
        {
            dataValue = dataEntry.getFieldValueReverseMapping().get(dataValue);
        }
        return dataValue;
    }
	
	/**
	 * @param val the value to set
	 */
	@Override
	public void setValue(String val) {
		setValue(val, false);
	}
	
	/**
     * @param newValue the value to set
     */
    @Override
    public void setValue(String newValue, boolean skipNotification) {
	    // Stamped before anything else, so even a value equal to the old one updates the
	    // timestamp.
	    timestamp = System.currentTimeMillis();
        String oldValue = this.value;
        // Listeners and the owner receive the mapped value, while oldValue is the field as it was,
        // before makeupValue.
        newValue = getValueMappingConversion(newValue);
        this.value = newValue;
        makeupValue();
		// A value of "N/A" that is not a listed range item locks the entry as read-only; a later
		// value does not unlock it.
		if (value != null && value.equals("N/A") && !isInRange("N/A")) setReadOnly(true);
        if (ValueChanged != null) {
            // Listeners are fired even when skipNotification is true; the flag only suppresses the
            // owner's notification.
            this.ValueChanged.invoke(this, newValue);
        }
        // Possible owners: SsNode, CommonTemplateEntry
        if (owner != null && owner instanceof SsNode)
        {
            if (!skipNotification)
            {
                SsNode ownerNode = (SsNode)owner;
                // Only an SsNode owner is notified; any other owner object gets nothing from here.
                ownerNode.notifyDataChanged(this, oldValue, newValue);
            }
        }
    }
	
	/**
	 * Normalises the stored value by type: 'h' values go through Util.makeUpHex with a "0x"
	 * prefix, and 'd' values that fail Util.isDec are rewritten in base 10 when Util.tryParseNum
	 * accepts them; other types are left alone.
	 */
	private void makeupValue(){
        if (type == 'h') {
            value = Util.makeUpHex(value, "0x", new Boolean[] {null});
        } else if (type == 'd' && !Util.isDec(value)) {
        	WritableValue<BigInteger> writableValue = new WritableValue<BigInteger>();
            // When parsing fails the text is left unchanged, so a bad decimal stays as it was
            // entered.
            if (Util.tryParseNum(value, writableValue)) {
                value = writableValue.get().toString(10);
            }
        }
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Uses the value field directly, so printing does not run makeupValue; the title goes
		// through getTitle and may fill its cache.
		return String.format("[(%c) %s=%s]", type, getTitle(), value);
	}
	
	/**
	 * Check whether the two templates are the same.
	 * @param that The compared to template.
	 * @return true if the two templates are the same; otherwise, false.
	 */
	public boolean isSameTemplate(CommonTemplateEntry that) {
	    // Compares pattern, resolved title, resolved help and group through Util.compareString,
	    // then the ranges; a null argument is never the same template.
	    if (that != null) {
	        boolean result = true;
	        if (result) result = Util.compareString(this.getPattern(), that.getPattern(), false, true);
	        if (result) result = Util.compareString(this.getTitle(), that.getTitle(), false, true);
	        if (result) result = Util.compareString(this.getHelp(), that.getHelp(), false, true);
	        if (result) result = Util.compareString(this.getGroup(), that.getGroup(), false, true);
	        // compare ranges regardless of item order
	        if(result) {
	            String thisRange = null;
	            String thatRange = null;
	            if (this.getRange() != null) {
	                ArrayList<String> thisRangeList = new ArrayList<String>(Arrays.asList(this.getRange()));
	                // Each range is copied and sorted before comparing, so ["a","b"] and ["b","a"]
	                // count as the same.
	                thisRangeList.sort( (a, b) -> Util.compareStringOrder(a,b,true) );
	                thisRange = thisRangeList.toString();
	            }
	            if (that.getRange() != null) {
	                ArrayList<String> thatRangeList = new ArrayList<String>(Arrays.asList(that.getRange()));
	                thatRangeList.sort( (a, b) -> Util.compareStringOrder(a,b,true) );
	                thatRange = thatRangeList.toString();
	            }
                // A range on only one side compares a list text against null.
                result = Util.compareString(thisRange, thatRange, false, true);
	        }
	        return result;
	    }
	    else return false;
	}

	/**
	 * Lets dispose run its work once; a second call returns at once.
	 */
	boolean mDisposed = false;
	public boolean isDisposed() {
	    return mDisposed;
	}
	
	/**
	 * After this, title and help are null, so methods that read them, such as clone, getTitle,
	 * setPattern or inheritsDescriptions, must not be called on the entry.
	 */
	public void dispose() {
	    if (isDisposed())
	    {
	        return;
	    }
	    if (title != null)
	    {
	        // Each holder is disposed before its reference is cleared so its own resources are
	        // released too.
	        title.dispose();
	        title = null;
	    }
	    if (help != null)
	    {
	        help.dispose();
	        help = null;
	    }
	    if (ValueChanged != null)
        {
            ValueChanged.dispose();
            ValueChanged = null;
        }
	    if (fieldValueMapping != null)
        {
            fieldValueMapping.dispose();
            fieldValueMapping = null;
        }
        if (fieldValueReverseMapping != null)
        {
            fieldValueReverseMapping.dispose();
            fieldValueReverseMapping = null;
        }
	    
	    // Dropping the owner stops any SsNode notifications from later setValue calls.
	    owner = null;
	    mDisposed = true;
	}
	
	@Override
	protected void finalize() throws Throwable {
	    // Disposing here as well means entries that were never disposed explicitly still release
	    // their holders and mappings.
	    dispose();
	    super.finalize();
    }

    //--------------------------------------------------
    // basic template creator
    //--------------------------------------------------
    static public CommonTemplateEntry createStringCommonTemplate(String title, String knownValue, Delegates.Func<String> titleProvider)
    {
        // create template builder
        CommonTemplateEntryBuilder builder = new CommonTemplateEntryBuilder();
        
        // Only the exact upper-case texts "TRUE" and "FALSE" make a boolean template; "true" or
        // "yes" give a string template.
        if (knownValue != null && (knownValue.equals("TRUE") || knownValue.equals("FALSE")))
        {
            builder.type(CommonTemplateEntryBuilder.TYPE.BOOLEAN);
        }
        else
        {
            builder.type(CommonTemplateEntryBuilder.TYPE.STRING);
        }
        // Help always keeps the raw title, even when the title provider supplies a different
        // display title.
        builder.help(title);
        builder.title(title);
        if (titleProvider != null)
        {
            // A null or empty text from the provider keeps the raw title as the display title.
            String newTitle = titleProvider.Invoke();
            if (!Util.CString.IsNullOrEmpty(newTitle))
            {
                builder.title(newTitle);
            }
        }
        CommonTemplateEntry ret = builder.build();
        // The raw title, not the provider's text, becomes the XML key; a fresh entry has no
        // earlier key, so no change warning is shown.
        ret.setXmlKey(title);

        return ret;
    }
    /** default version of create template, without title provider **/
    static public CommonTemplateEntry createStringCommonTemplate(String title, String knownValue)
    {
        // Same as the three-argument form with no title provider, so the title, help and XML key
        // are all the given title.
        return createStringCommonTemplate(title, knownValue, null);
    }
}
