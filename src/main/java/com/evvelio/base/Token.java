package com.evvelio.base;

import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.Dictionary;
import com.evvelio.base.sharp.GenericDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

public class Token {
	
    // additional defines
    public static final String TOKEN_BUS_NOTEXT   = "$BUSNOTEXT$";
    public static final String TOKEN_BUS_NOSYNC   = "$BUSNOSYNC$";
    public static final String TOKEN_STENCILATTR  = "$STENCILATTR$"; // Stencil File Attribute Tag
    public static final String TOKEN_HELPER       = "$HELPER$";

	// define token format
    public static final String TOKEN_BUS          = "$BUS$"; // Logical Bus
    public static final String TOKEN_BUS3         = "$BUS3$"; // I3C private bus id
    public static final String TOKEN_OFFSET       = "$OFS$";
    public static final String TOKEN_SENSOR_ID    = "$SENID$";
    public static final String TOKEN_SENSOR_NO    = "$SENNO$";
    public static final String TOKEN_SIGNAL_ID    = "$SIGID$";
    
    // sensor event
    public static final String TOKEN_EVENT_ID    = "$EVTID$";
    
    // effector
    public static final String TOKEN_EFF_ID    = "$EFFID$";
    public static final String TOKEN_EFFACT_ID    = "$ACTID$";
    public static final String TOKEN_PWM_ID    = "$PWMID$";
    
    // Gpio: implicit event or task
    public static final String TOKEN_GPIOEVENT = "$GPIOEVENT$"; 
    public static final String TOKEN_GPIOTASK  = "$GPIOTASK$"; 
    
    
    // special Token for LAN
    public static final String TOKEN_CHAN_LAN= "$CHANNEL-LAN$"; 
    
    public static final String TOKEN_SDR_HSBP_CLASS= "$SDR-HSBP-CLASS$"; 
     
    /**
     * Order matters. checkTokenKey returns the first key found inside a string, and the array
     * length sets how many provider lists each Token instance holds.
     */
    private static final TokenEntry[] TOKEN_LIST = new TokenEntry[]
    	{
    		new TokenEntry(TOKEN_BUS, "Logical Bus", "logicalBus"),			// 0
    		new TokenEntry(TOKEN_OFFSET, "Offset", "offset"),				// 1
    		new TokenEntry(TOKEN_SENSOR_ID, "Sensor ID", "sensor_id"),		// 2
    		new TokenEntry(TOKEN_SENSOR_NO, "Sensor Number", null), 		// 3
    		new TokenEntry(TOKEN_SIGNAL_ID, "Signal ID", "signal_id"),		// 4
    		
    		new TokenEntry(TOKEN_EVENT_ID, "Event ID", "event_id"),         // 5
    		new TokenEntry(TOKEN_EFF_ID, "Effector ID", "effector_id"),     // 6
    		new TokenEntry(TOKEN_EFFACT_ID, "Effector Action ID", "effectoraction_id"),
    		new TokenEntry(TOKEN_PWM_ID, "PWM Channel Number", "ePwmNum"),             // 8
    		new TokenEntry(TOKEN_BUS3, "I3C Bus", "u8PrivateBusId"),        // 9
    		
    		new TokenEntry(TOKEN_BUS_NOTEXT, "", "logicalBus"),
    		new TokenEntry(TOKEN_BUS_NOSYNC, "Logical Bus", "logicalBus"),
    		
    		// Gpio event or task, enum handler list
    		new TokenEntry(TOKEN_GPIOEVENT, "Event Handler", "u8EventHandlerIndex"),     // 12
    		new TokenEntry(TOKEN_GPIOTASK, "Task Handler", "u8TaskHandlerIndex"),        // 13
    		
    		new TokenEntry(TOKEN_CHAN_LAN, "LAN Channel Number", "offset"),
    		
    		// fixed name
    		new TokenEntry(TOKEN_STENCILATTR, "", null)
    		,
    		new TokenEntry(TOKEN_SDR_HSBP_CLASS, "HSBP Class", "u32Class")     // 16: HSBP Class Select list
    		,
    		new TokenEntry(TOKEN_HELPER, "", null)
    	};
    
    /**
     * These numbers must equal each entry's position in TOKEN_LIST, because lstProvider slots and
     * getEntry both use them. A wrong number attaches providers and text to another token. A key
     * missing here still resolves through the linear scan in getIndex.
     */
    private static Dictionary<String, Integer> TokenIndexMap = (Dictionary) new Dictionary<String, Integer>().getBuilder()
    	.map(TOKEN_BUS, 0)
    	.map(TOKEN_OFFSET, 1)
    	.map(TOKEN_SENSOR_ID, 2)
    	.map(TOKEN_SENSOR_NO, 3)
    	.map(TOKEN_SIGNAL_ID, 4)
    	.map(TOKEN_EVENT_ID, 5)
    	.map(TOKEN_EFF_ID, 6)
    	.map(TOKEN_EFFACT_ID, 7)
    	.map(TOKEN_PWM_ID, 8)
    	.map(TOKEN_BUS3, 9)
    	.map(TOKEN_BUS_NOTEXT, 10)
    	.map(TOKEN_BUS_NOSYNC, 11)
    	.map(TOKEN_GPIOEVENT, 12)
    	.map(TOKEN_GPIOTASK, 13)
    	.map(TOKEN_CHAN_LAN, 14)
    	.map(TOKEN_STENCILATTR, 15)	    	
    	.map(TOKEN_SDR_HSBP_CLASS, 16)
    	.map(TOKEN_HELPER, 17).build();
    	
    // tokens whose item list does not offer NULL_ID
    private static final LinkedHashSet<String> avoidNullIdOption = new LinkedHashSet<String>(); 
    
    static {
    	 // These tokens offer only DUMMY and provider items, with no NULL_ID entry.
    	 avoidNullIdOption.add(TOKEN_GPIOEVENT);
    	 avoidNullIdOption.add(TOKEN_GPIOTASK);
    	 avoidNullIdOption.add(TOKEN_CHAN_LAN);
    	 avoidNullIdOption.add(TOKEN_SDR_HSBP_CLASS);
    }
    
    // marker node may have TokenMode to select it in the special way
    public static final String MODE_TOKEN    = "TokenMode"; // user define token Mode attribute!!
    public static final String MODE_PROVIDER = "Provider";
    public static final String MODE_CONSUMER = "Consumer";

    public static TokenEntry[] getTokenList() {
    	return TOKEN_LIST;
    }

    // each DLL should have this token interface for getting the information 
	// this model data structure is in PDM project or depend on your data implementation
    public interface ITokenProvider extends Interface.IObjectBase {
    	// This one is very important, user need a way to differentiate the item
    	String getProviderName();
    	ArrayList<String> getTokenItems(String key, String keyType);
    	// default name other than NULL_ID
    	String getDefaultTokenName(String key, Object keytype);
    	Object getDataModel();
    	
    	// value searched from the Provider
    	// Object: Normally return the original data object!!
    	Object getTokenObject(String key, String value); //should return null if value if illegal
    	
    	// function for special provider(e.g. GPIO event handler list) with customized validation command!!
    	// this is called with GenericDataSet which has 3 key data
    	// "Reason.ErrorMessage" is the output string other than "keyword Value ...."
    	default boolean isValidTokenValue(GenericDataSet ds)	{
    		// Accepting by default; only consulted when isSupportValidate returns true.
    		return true;
    	}
    	// return true if this provider has customized validate command for the passed token key
    	default boolean isSupportValidate(String key) {
    		// With no provider returning true, validation falls back to list membership.
    		return false;
    	}
    }
    
    public static class TokenEntry {
    	public String key;
    	private String replacementText;
    	private String xmlAttributeName;

    	public TokenEntry(String key, String replacementText, String xmlAttributeName) {
    		this.key = key;
    		this.replacementText = replacementText;
    		this.xmlAttributeName = xmlAttributeName;
    	}
    	
    	@Override
    	public String toString() {
    		return this.key;
    	}
    }
    
    //------------------------------------- line between global-token and local token
    
    // token interface for talking to the plugin directly
    private static HashMap<String, ITokenManager> tokenMap = new HashMap<String, ITokenManager>();
    public static interface ITokenManager {
    	public Token getPluginTokenManager();
    }
    public static void enterToken(String pluginId, ITokenManager tokenInterface) {
    	// Entering the same plugin id again replaces the earlier interface.
    	tokenMap.put(pluginId, tokenInterface);
    }
    public static void leaveToken(String pluginId) {
    	tokenMap.remove(pluginId);
    }
    public static Token getTokenManagerByPlugin(String pluginId) {
    	// A null id is logged; an unregistered id also gives null.
    	if (pluginId == null) {
    		Debug.showDebugInfo("Null plugin ID given");
    		return null;
    	}
    	Token result = null;
    	ITokenManager tokenInterface = tokenMap.get(pluginId);
    	if (tokenInterface != null) {
    		result = tokenInterface.getPluginTokenManager();
    	}
    	return result;
    }
    
    public static String[] getTokenKeys() {
    	String[] keys = new String[TOKEN_LIST.length];
    	// The pre-increment from -1 fills keys[0] first.
    	int index = -1;
    	for (TokenEntry entry : TOKEN_LIST) {
    		keys[++index] = entry.key;
    	}
    	return keys;
    }
    
    /**
     * A null string throws here; a string without '$' gives null.
     */
    public static String checkTokenKey(String string) {
    	// only a string containing '$' can hold a token
    	if (string.contains("$")) {
	    	// The first entry in TOKEN_LIST order whose key is contained wins.
	    	for (TokenEntry token : TOKEN_LIST) {
	    		String key = token.key;
	    		if (string.contains(key)) {
	    			return key;
	    		} else {
		    		// verify for token function, $SDR-HSBP-CLASS$_HSBP_CLASS_NVME
		    		String forCheck = new StringBuilder(Util.left(key, key.length() - 1)).append("_").toString();
		    		// Function form: the prefix only counts when it sits directly after '(', so
		    		// start must be above 0. The returned text runs through the next '$' after it.
		    		int start = string.indexOf(forCheck);
		    		if (start > 0 && string.substring(start-1, start).equals("(")) {
		    			int end = string.indexOf('$', start + 1);
		    			if (end > 0) {
		    				return string.substring(start, end + 1);
		    			}
		    		}
	    		}
	    	}
	    	return null;
    	} else {
    		return null;
    	}
    }
    
    public static boolean isTokenKey(String key) {
    	if (checkTokenKey(key) != null) {
    		return true;
    	}
    	return false;
    }

    /**
     * Returns -1 for null or unknown keys; callers treat that as no such token.
     */
    private static int getIndex(String key) {
    	if (TokenIndexMap.ContainsKey(key)) {
    		return TokenIndexMap.get(key);
    	} else if (key != null) {
	    	for(int i = 0; i < TOKEN_LIST.length; i++) {
	    		if (TOKEN_LIST[i].key.equals(key)) {
	    			return i;
	    		}
	    	}
	    	return -1;
    	} else
    		return -1;
    }
    
    private static TokenEntry getEntry(String key) {
    	int index = getIndex(key);
    	if (index < 0) {
    		return null;
    	}
		return TOKEN_LIST[index];
    }
    
    public static String getReplacementText(String key) {
    	TokenEntry instance = getEntry(key);
    	if (instance == null) {
    		return null;
    	}
    	return instance.replacementText;
    }
    
    public static String getXmlAttributeName(String key) {
    	TokenEntry instance = getEntry(key);
    	if (instance == null) {
    		return null;
    	}
    	return instance.xmlAttributeName;
    }
    
    public static void errorKey(String key, String dvrName) {
    	// "My_Drv" becomes "mydrv" in the message.
    	dvrName = dvrName.toLowerCase().replace("_", "");
    	Ui.showInternalError(Message.Token_un_token + key + Message.Token_in + dvrName + Message.Token_driver);
    }

    //------------------------------------- line between token and dll
    public Token() {	
		// One provider list per TOKEN_LIST slot, indexed the same way as getIndex.
		int totalToken = TOKEN_LIST.length;
		this.lstProvider = new ArrayList[totalToken];
		for(int i = 0; i < totalToken; i++) {
			this.lstProvider[i] = new ArrayList<ITokenProvider>();
		}
		this.lstConsumer = new Dictionary<ITokenConsumer, ITokenConsumer>();
    }

    public void registerProvider(ITokenProvider provider, String...keys) {
    	registerProvider(provider, false, keys);
    }
    
    public void registerProvider(ITokenProvider provider, boolean overwrite, String...keys) {
    	// Keys not in TOKEN_LIST are skipped silently below.
    	if (provider == null || keys.length == 0) {
    		Ui.showInternalError(Message.Token_err_reg);
    		return;
    	}
    	for (String key : keys) {
	    	ArrayList<ITokenProvider> tempList = getProviderList(key);
	    	if (tempList != null) {
	    		// Overwrite removes every provider with the same provider name, so one of that
	    		// name remains, appended at the end.
	    		if (overwrite) {
	    			Iterator<ITokenProvider> it=tempList.iterator();
	    		    while(it.hasNext()){
	    		    	ITokenProvider item=it.next();
	    		    	if (item.getProviderName().equals(provider.getProviderName())) {
	    		    		it.remove();
	    			    }
	    		    }
	    			tempList.add(provider);
	    		} else if (!tempList.contains(provider)) {
	    			// Without overwrite, a provider already in the list is not added twice.
	    			tempList.add(provider);
		    	}
	    	}
    	}
    }
    
    private ArrayList<ITokenProvider> lstProvider[];
    private Dictionary<ITokenConsumer, ITokenConsumer> lstConsumer;
    private ArrayList<ITokenProvider> getProviderList(String key) {
    	int index = getIndex(key);
    	if (index < 0) {
    		return null;
    	} else {
    		return lstProvider[index];
    	}
    }

    public interface ITokenConsumer extends Interface.IObjectBase {
    	SsNode[] getTokenNodes();
    }

    public void registerConsumer(ITokenConsumer consumer) {
    	// Keyed by the consumer itself, so the dictionary acts as a set.
    	if (consumer == null || lstConsumer.ContainsKey(consumer)) {
    		return;
    	}
		lstConsumer.set(consumer, consumer);
    }
    public void unregisterConsumer(ITokenConsumer consumer) {
    	if (consumer == null) {
    		return;
    	}
    	lstConsumer.Remove(consumer);
    }
    /**
     * Returns the name of the first consumer with a consumer entry equal to value, otherwise null.
     */
    public String consumerInUse(String key, String value) {
    	for (ITokenConsumer consumer : lstConsumer.Values()) {
   			for (SsNode node : getConsumerTokenNodes(consumer)) {
	    		for (CommonTemplateEntry entry : getTokenEntryFromNode(key, node)) {
    	    		if (entry.getValue().equals(value)) {
    	    			return consumer.getObjectName();
    	    		}
    	    	}
    	    }
    	}
    	return null;
    }
    private SsNode[] getConsumerTokenNodes(ITokenConsumer consumer) {
    	SsNode[] result = consumer.getTokenNodes();
    	if (result == null) {
    		result = new SsNode[]{};
    	}
    	return result;
    }

    public String[] getTokenItems(String key, String...keyType) {
    	boolean sort = true;
    	// Signal ids are already sorted inside getTokenItemList, behind the leading NULL_ID and
    	// DUMMY entries, so sorting is left off here.
    	if (key.equals(TOKEN_SIGNAL_ID)) {
    		sort = false;
    	}
     	return Util.stringListToArray(getTokenItemList(key, keyType.length > 0 ? keyType[0]: null), sort);
    }
    
    // return for those String match this filter
    // implicitly all const string in front!!
    public ArrayList<String> getFilteredTokenItems(String key, String keyType, String filter) {
    	String[] array = getTokenItems(key, keyType);
    	ArrayList<String> list = null;
    	if (!Util.CString.IsNullOrEmpty(filter)) {
    		// The filter is a regular expression that must match the whole item; null items are
    		// dropped. A null or empty filter keeps every item.
    		list = array != null ? Delegates.forall(array).filter(str -> str != null && str.matches(filter)).toArrayList() : new ArrayList<String>();
    	} else {
    		list = array != null ? Delegates.forall(array).toArrayList() : new ArrayList<String>();
    	}
    	return list;
    }
    
    public ArrayList<String> getTokenItemList(String key, String keyType, Class<?>...skipClass) {
    	ArrayList<String> result = new ArrayList<String>();
    	boolean isSig = key.equals(Token.TOKEN_SIGNAL_ID); 
    	ArrayList<ITokenProvider> providerList = getProviderList(key);
    	// An unknown key yields an empty list, not even DUMMY.
    	if (providerList == null) {
    		return result;
    	}
    	if (!avoidNullIdOption.contains(key)) {
    		result.add("NULL_ID");
    	}
    	// add NULL_ID as default one, other may only pop the list up without the NULL_ID item for special Token
    	// This will introduce the DUMMY name into result list
    	Dictionary<String, String> map = new Dictionary<String, String>();
		// Seeded with NULL_ID and DUMMY, so providers can never add them again, even for tokens
		// whose result leaves NULL_ID out.
		map.set("NULL_ID", "NULL_ID");
		map.set("DUMMY", "DUMMY");
		result.add("DUMMY");
    	
    	// for dynamically generated Offset array
    	if (key.equals(TOKEN_OFFSET)) {
    		// Offset always offers "0" to "31" ahead of provider items; a provider offering "5" is
    		// dropped as a duplicate.
    		for (int i = 0; i < 32; i++) {
    			String offset = Integer.toString(i);
    			result.add(offset);
    			map.set(offset, offset);
    		}
    	}
	    	
    	// map skips items already in the result, signal ids are collected for sorting
		ArrayList<String> presortList = new ArrayList<String>();
		for(ITokenProvider provider : providerList) {
			// may have NULL pointer warning
			if (provider == null || skipClass.length > 0 && Util.indexOfArray(skipClass, provider.getClass()) >= 0)  {
    			continue;
    		}
			ArrayList<String> items = provider.getTokenItems(key, keyType);
			if (items == null) {
				// bad implemented Provider
	    		Ui.showInternalError(Message.Token_no_imple + key + Message.Token_in_drv + provider.getObjectName());
	    		continue;
	    	}
			for(String item : items) {
				// The first provider to list an item wins; later copies from any provider are
				// dropped.
				if (item == null || map.ContainsKey(item)) {
		    		 continue;
		    	} else if(isSig) {
		    		 presortList.add(item); // do sort at the end
		    	} else {
		    		 result.add(item);
		    	}
		    	map.set(item, item);
	    	}
		}
		
    	// only sort part of value for some token (like SIGID)
    	if (isSig) {
    		Util.sortArrayList(presortList);
    		for(String item : presortList) {
    			result.add(item);
    		}
    	}
    	// Order: NULL_ID unless avoided, DUMMY, offsets 0 to 31 for $OFS$, then provider items in
    	// registration order (sorted for signal ids).
    	return result;
    }
    
	// check if the assignValue is valid corresponding to tokenValue for DS or driver checking!!
    // Return null if no problem, otherwise return the error message
   	public String isValidDefault(String tokenValue, String newString, boolean silent, boolean silentButReturnErr) {
   		if (tokenValue == null) {
   			// target is not token key, we accept it
   			return null;
   		}
   		CommonTemplateEntry.CommonTemplateEntryTokenizer tokenizer = new CommonTemplateEntry.CommonTemplateEntryTokenizer();
   		ArrayList<String> tokenKeys = tokenizer.tokenize(tokenValue);
   		// The tokenizer's first element is the mode and the second is the token key. With one
   		// element the key stays "".
   		String tokenMode = tokenKeys.get(0);
   		String tokenKey = "";
   		if (tokenKeys.size() > 1) {
   			tokenKey = tokenKeys.get(1);
   		}
   		if (tokenMode.equals(MODE_PROVIDER)) {
   			// provider mode: the new value must not duplicate an existing item
   			String[] items = getTokenItems(tokenKey);
   			// Only a value already in the list is flagged. Empty, DUMMY and NULL_ID are never
   			// treated as duplicates.
   			boolean shouldTest = Util.stringArrayIndexOf(items, newString) >= 0 
   					&& !Util.CString.IsNullOrEmpty(newString)
   					&& !"DUMMY".equals(newString)
   					&& !"NULL_ID".equals(newString);
   			if (shouldTest) {
	   			String tokenType = getReplacementText(tokenKey);
	   			Object tokenObj = searchTokenObjectFromProviders(tokenKey, newString);
	   			String error = tokenObj == null ? String.format(Message.Token_al_exist, newString, tokenType) 
	   					: String.format(Message.Token_confli_with, tokenType, newString, tokenObj.toString());
	   			// Silent mode skips the dialog; silentButReturnErr chooses between returning the
	   			// error and accepting.
	   			if (silent) {
	   				if (silentButReturnErr) {
	   					// Note: this is for the place we should error out while not do confirm message box
	   					return error;
	   				} else {
	   					return null;
	   				}
	   			}
	   			// If the user confirms the override, the value is accepted.
	   			if (Ui.showQuestion(Message.Token_dup_override, error + Message.Token_overrite_it)) {
	   				return null;
	   			} else {
	   				return error;
	   			}
	   		}
   			return null;
   		}
   		
   		GenericDataSet ds = new GenericDataSet("TokenValue", tokenValue, "Value", newString, "TokenKey", tokenKey); 
   		boolean supportValidation = false;
   		// a provider may have a customized validation
   		for (ITokenProvider provider : getProviderList(tokenKey)) {
    		// Every provider that claims support must accept the value. The first rejection is
    		// returned, preferring the provider's Reason.ErrorMessage.
    		if (provider.isSupportValidate(tokenKey)) {
    			supportValidation = true;
    			if (!provider.isValidTokenValue(ds)) {
    				return ds.containsKey("Reason.ErrorMessage") ? (String)ds.get("Reason.ErrorMessage")
    						: Util.quote(newString) + Message.Token_not_inc + getReplacementText(tokenKey) + Message.Token_list;
    			}
    		}
    	}
   		// if nobody support validation, we simply search it from token item
   		if (!supportValidation) {
			// Fallback is membership in the item list. NULL_ID (unless the token is in
			// avoidNullIdOption) and DUMMY are in that list, so they pass.
			String[] items = getTokenItems(tokenKey);
			if (Util.indexOfArray(items, newString) == -1) {
				return Util.quote(newString) + Message.Token_not_inc + getReplacementText(tokenKey) + Message.Token_list;
			}
   		}
   		return null;
   	}
   	
   	
   	// the editor should call this one if following are true
   	// 1st. The value may change in user request
   	// 2nd. There may be an UI for user confirmation
   	// Return null if no problem, otherwise return the error message
   	public String isValid(String tokenValue, String newString, boolean silent, boolean silentButReturnError) {
   		return isValidDefault(tokenValue, newString, silent, silentButReturnError);
   	}
   	
   	public String isTokenValueDuplicate(String tokenKey, String value) {
		String[] items = getTokenItems(tokenKey);
		// NULL_ID and DUMMY are in the list, so they also count as existing.
		if (Util.stringArrayIndexOf(items, value) >= 0) {
			String tokenType = getReplacementText(tokenKey);
			return String.format(Message.Token_al_exist, value, tokenType);
		}
		return null;
   	}

	// return the token provider object for the tokenKey & tokenName, if null then it is not from Provider
   	public Object searchTokenObjectFromProviders(String key, String value) {
   		ArrayList<ITokenProvider>  pList = getProviderList(key);
   		if (pList == null) {
   			return null;
   		}
   		// case 1: most accurate: we return the first found non-null object for the key
   		for (ITokenProvider provider : pList) {
        	// First pass: the first non-null object from any provider, in registration order.
        	Object object = provider.getTokenObject(key, value);
        	if (object != null) {
        		return object;
        	}
        }
   		
   		// case 2: compared to getTokenItems, to get the belonging plug-in name only!!
   		for (ITokenProvider provider : pList) {
   			// Second pass returns the provider name as a String, so callers may get a name rather
   			// than a data object.
   			if (provider.getTokenItems(key, null).contains(value)) {
   				return provider.getProviderName();
   			}
   		}
        return null;
   	}
   	
   	// call it every time the model is reloaded: reports consumer token values
   	// that are no longer in the token item list
    public void consumerRefresh(String...tokenKey) {
    	// each consumer
    	for (TokenEntry tokenEntry : TOKEN_LIST) {
    		String key = tokenEntry.key;
    		// No keys given means every token is checked.
    		if (key == null || tokenKey.length > 0 && !Util.arrayContains(tokenKey, key)) {
    			continue;
    		}
    		
    		String[] tokenItems = null;
        	for (ITokenConsumer consumer : lstConsumer.Values()) {
        		try {
	            	for (SsNode node : getConsumerTokenNodes(consumer)) {
	    	        	try {
		    	            for (CommonTemplateEntry entry : getTokenEntryFromNode(key, node)) {
		    	            	String value = entry.getValue();
		        	            if (value == null || value.isEmpty()) {
		        	            	continue;
		        	            }
		        	            
		        	            // lazy initial on demand
		        	            if (tokenItems == null) {
		        	            	// Fetched at most once per key, and only if some consumer has
		        	            	// a non-empty value.
		        	            	tokenItems = getTokenItems(key);
		        	            }
		                		// Mismatches are only logged; the entry keeps its value here.
		                		if (Util.indexOfArray(tokenItems, value) == -1) {
		                			String className = consumer.getClass().toString();
		                			className = className.substring(className.lastIndexOf(".") + 1);
		                			Debug.showDebugInfo(String.format("(NULL_ID Reset) Class='%s', Key='%s', Data='%s'", className, key, entry.getTitle()));
		                    	}
		                	}
		        		} catch (Exception ee) {
		        			// Failures are traced so one bad node does not stop the scan of the
		        			// others.
		        			Tracer.D(ee);
	                    }
            		}
        		} catch (Exception ee) {
        			// Likewise, one failing consumer does not stop the others.
        			Tracer.D(ee); 
        		}
        	}
    	}
    }
    
    // reset consumers of the removed value to NULL_ID
    public void providerRemove(String key, String value) {
    	consumerUpdate(key, value, "NULL_ID");
    }
    
    public int consumerUpdate(String key, String oldValue, String newValue) {
    	// simply do normal update for consumer
    	return consumerUpdate(key, oldValue, newValue, true);
    }
    // doUpdate: false only counts the matching entries without changing them
    public int consumerUpdate(String key, String oldValue, String newValue, boolean doUpdate) {
    	if (!doUpdate) {
    		// A null handler means entries are only counted, never changed.
    		return consumerUpdate(key, oldValue, newValue, null);
    	} else {
    		// The lambda uses the captured oldValue and newValue, which equal _old and _new on
    		// this path.
    		return consumerUpdate(key, oldValue, newValue, (node, entry, _old, _new)->{ return defaultConsumerUpdateHandler(node, entry, oldValue, newValue); });
    	}
    }
    
    public boolean defaultConsumerUpdateHandler(SsNode node, CommonTemplateEntry entry, String oldValue, String newValue) {
    	// default update for Text (Show up New value)
    	if (!Util.CString.IsNullOrEmpty(entry.getValue()) && entry.getValue().equals(oldValue)) {
			entry.setValue(newValue);
    	}
    	return true;
    }
    
    // for customized work, return: affected entry count
    public int consumerUpdate(String key, String oldValue, String newValue, Delegates.Func4<SsNode, CommonTemplateEntry, String, String, Boolean> customized) {
    	int total = 0;
       	boolean onlyConsumer = true;
    	// Signal ids also update entries not flagged as consumer.
    	if (TOKEN_SIGNAL_ID.equals(key)) { 
    		// find non-consumer entries too
    		onlyConsumer = false;
    	}
    	for (ITokenConsumer consumer : lstConsumer.Values()) {
    		SsNode[] nodes = getConsumerTokenNodes(consumer);
    		for (SsNode node : nodes) {
	    		ArrayList<CommonTemplateEntry> allEntries = getTokenEntryFromNode(key, node, onlyConsumer);
	    		for (CommonTemplateEntry entry : allEntries) {
		        	// A null key matches nothing here, so the count is 0.
		        	if (entry.getKeyword().equals(key)) {
    	            	if (customized != null) {
    	            		// The handler runs for every entry carrying the key, whatever its
    	            		// value, and total counts them all. So a counting call returns the
    	            		// number of entries with this key, not only those holding oldValue;
    	            		// filtering on oldValue is left to the handler.
    	            		customized.Invoke(node, entry, oldValue, newValue);
    	            	}		    			    
    		    		// for statistic	
    		    		total++;
	            	}
	    		}
    		}
    	}
    	return total;
    }
    
    private ArrayList<CommonTemplateEntry> getTokenEntryFromNode(String key, SsNode node) {
    	return getTokenEntryFromNode(key, node, true);
    }

    private ArrayList<CommonTemplateEntry> getTokenEntryFromNode(String key, SsNode node, boolean onlyConsumer) {
    	ArrayList<CommonTemplateEntry> result  = new ArrayList<CommonTemplateEntry>();
    	collectTokenEntryFromNode(key, node, result, onlyConsumer);
        return result;
    }
    
    private void collectTokenEntryFromNode(String key, SsNode node, ArrayList<CommonTemplateEntry> lstEntry) {
    	collectTokenEntryFromNode(key, node, lstEntry, true);
    }
    
    // TODO: this may be not efficient, we may enhance the search if we use the ScanChildNode to search as one of the criteria
    private void collectTokenEntryFromNode(String key, SsNode node, ArrayList<CommonTemplateEntry> lstEntry, boolean onlyConsumer) {
		// A disposed node is skipped together with its whole subtree.
		if (node == null || node.isDisposed()) {
			return;
		}
    	for (Object object : node.getInternalDataMap().values()) {
    		if (object instanceof CommonTemplateEntry) {
    			CommonTemplateEntry entry = (CommonTemplateEntry)object;
    			String thisKey = entry.getKeyword();
    			if (thisKey == null) {
    				continue;
    			}
    			// A null key collects every entry that has a keyword.
    			if (key != null && !thisKey.equals(key)) {
    				continue;
    			}
    			if (onlyConsumer) {
    				if (entry.isConsumer()) {
    					lstEntry.add(entry);
    				}
    			} else {
    				lstEntry.add(entry);
    			}
    		}
		}
    	// recurse into the children
    	for (SsNode child : node.getChildrenList()) {
    		// Depth first: a node's own entries come before its children's.
    		collectTokenEntryFromNode(key, child, lstEntry, onlyConsumer);
    	}
    }

    // return null if no custom needed for the "key"
    public String getTokenDefault(String key, Object object) {
    	ArrayList<ITokenProvider> tempList = getProviderList(key);
    	if (tempList != null) {
	    	// The first non-null default, in registration order, wins.
	    	for (ITokenProvider provider : tempList) {
	    		if (provider != null) {
	    			String result = provider.getDefaultTokenName(key, object);
	                if (result != null) {
	                    return result;
	                }
	    		}
	    	}
    	} 
    	return null;
    }
    
    // return the value of a token once you give the object!!
    // the return value is from XML before map!!
    // Key: SigID, Data: the one in XML
    @SuppressWarnings({"unchecked", "rawtypes"})
	public <K> String getTokenValue(String key, Object object) {
    	ArrayList<ITokenProvider> tempList = getProviderList(key);
    	if (tempList == null) {
    		return null;
    	}
    	for (ITokenProvider provider : tempList) {
    		if (provider == null) {
    			continue;
    		}
    		Object dataModel = provider.getDataModel();
    		if (dataModel == null) {
    			continue;
    		}
    		// for SigID
    		if (dataModel instanceof Map<?,?>) {
    			// Keys are compared with equals against object, so types must match; an Integer
    			// key never equals the String "5".
    			for (Map.Entry<K, SsNode> entry : ((Map<K, SsNode>)dataModel).entrySet()) {
    				K sigID = entry.getKey();
    				if (sigID.equals(object)) {
    					SsNode dataNode = entry.getValue();
    					if (dataNode != null) {
    						ArrayList<String> found = dataNode.findDataValue(getXmlAttributeName(key));
    						// One SigID may have multiple offset value!!! Note it!!
    						if (!found.isEmpty()) {
    							// Only the first value found is returned.
    							return found.get(0);
    						}
    					}
    				}
    			}
    		} else {
    			// other data model types are not supported
    			Debug.showDebugInfo(dataModel.getClass().toString() + " not supported yet");
    		}
    	}
    	return null;
    }
    
    // SigID/Offset auto assignment: returns the value of the other key on the node matching the given one
    // Assign NULL_ID: returned as is, no auto assignment
    @SuppressWarnings({"unchecked", "rawtypes"})
	public <K> String getAutoMapValue(String key, String value) {
    	// Only signal id and offset are paired; any other key gives null.
    	if (!key.equals(TOKEN_SIGNAL_ID) && !key.equals(TOKEN_OFFSET)) {
    		return null;
    	}
    	if (value.equals("NULL_ID")) {
    		return value; 
    	}
    	// Both directions search the signal-id providers' data model, even for an offset key.
    	ArrayList<ITokenProvider> tempList = getProviderList(TOKEN_SIGNAL_ID);
    	if (tempList == null) { 
    		return null;
    	}
    	
    	for (ITokenProvider provider : tempList) {
    		if (provider == null) {
    			continue;
    		}
    		// Only used to skip providers whose item list is null.
    		ArrayList<String> offsetList = provider.getTokenItems(TOKEN_SIGNAL_ID, null);
    		if (offsetList == null) {
    			continue;
    		}
    		
    		Object dataModel = provider.getDataModel();
    		if (dataModel == null) {
    			continue;
    		}
    		// for SigID
    		if (dataModel instanceof Map<?,?>) {
    			for (SsNode dataNode : ((Map<K, SsNode>)dataModel).values()) {
    				if (dataNode != null) {
    					String targetValue = getTemplateValueByTokenKey(dataNode, key);
    					if (targetValue != null && targetValue.equals(value)) {
    						// For key $OFS$ and value "3", the first node whose $OFS$ entry is "3"
    						// yields its $SIGID$ value. That is null if the node has no such
    						// entry.
    						String crossKey = key.equals(TOKEN_SIGNAL_ID) ? TOKEN_OFFSET : TOKEN_SIGNAL_ID;
    						return getTemplateValueByTokenKey(dataNode, crossKey);
    					}
    				}
    			}
    		} else {
    			// other data model types are not supported
    			Debug.showDebugInfo(dataModel.getClass().toString() + " not supported yet");
    		}
    	}
    	return null;
    }

    private String getTemplateValueByTokenKey(SsNode node, String tokenKey) {
    	String result = null;
    	// The first entry with the keyword, in map iteration order, decides the result.
    	for (Object object : node.getInternalDataMap().values()) {
    		if (!(object instanceof CommonTemplateEntry)) {
    			continue;
    		}
    		CommonTemplateEntry template = (CommonTemplateEntry)object;
    		String thisKey = template.getKeyword();
    		if (thisKey != null && thisKey.equals(tokenKey)) {
    			result = template.getValue();
    			break;
    		}    		
		}
    	return result;
    }
    
    // ******************************* SigID/Offset auto assignment: end
}
