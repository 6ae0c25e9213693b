/*
 * Loads a JSON document from a file or a string into a tree of SsJsonObject and SsJsonArray nodes,
 * each tagged with its slash-separated json_path, and writes the tree back out as text. parse and
 * parseText follow one path: they set filePath, text and a source map, then readJsonStringToNode
 * builds the tree and may rewrite the text in place. Text that does not begin with '{' is wrapped
 * under a VIRTUALROOT key and the nonStandardObject flag is set; the first array element, or the
 * wrapped object, becomes the root. updateFileText later puts the edited root back into that
 * array, and save writes through a .bak file that is parsed again before it replaces the original.
 */
package com.evvelio.base.json.v2;

import com.evvelio.base.JsonSourceMapJava;
import com.evvelio.base.Message;
import com.evvelio.base.SsNode;
import com.evvelio.base.Tracer;
import com.evvelio.base.Util;
import com.evvelio.base.UtilFile;
import com.evvelio.base.events.WritableValue;
import com.evvelio.base.json.IJsonDocument;
import com.evvelio.base.json.IJsonObject;
import com.evvelio.base.reflection.ReflectionHelper;
import com.evvelio.base.sharp.SequentialDictionary;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Vector;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SsJsonDocument implements IJsonDocument {
    /**
     * Tree root built by the last parse; it stays null when text was read but could not be parsed,
     * see checkEmptyInit.
     */
    private IJsonObject root;
    JsonSourceMapJava sourceMap;
    /**
     * Source map node from JsonSourceMapJava; after a non-standard parse it is rebuilt from the
     * wrapped text, so its positions refer to that wrapped text rather than to the file.
     */
    private SsNode map;

    private String filePath;

    @Override
    public String getFilePath() {
        return filePath;
    }

    /**
     * Last parsed text; for non-standard input it holds the wrapped text, which updateFileText
     * parses again to find the top-level array.
     */
    private String text;

    /**
     * Handed to JSONObject through reflection in the constructor, so that JSONObject maps are
     * created as SequentialDictionary instances when the library offers that hook.
     */
    static Supplier<Map<String, Object>> mapSupplier = () -> new SequentialDictionary<>();


    //构造类
    public SsJsonDocument() {
        // setJsonMapSupplier is invoked only if the loaded JSONObject class has a method by that
        // name; any reflection failure is logged and construction still completes.
        try {
            ReflectionHelper reflect = new ReflectionHelper(JSONObject.class);
            if (reflect.methods.methods.containsKey("setJsonMapSupplier")) {
                reflect.methods.invoke("setJsonMapSupplier", mapSupplier);
            }
        } catch (Exception ee) {
            Tracer.D(ee);
        }
    }

    public SsJsonDocument(String filePath) {
        this();

        parse(filePath);
    }

    public SsJsonDocument(String filePath, String text) {
        this();


        parseText(text, filePath);
    }

    /**
     * An empty root is created only when there is no text at all; text that was read but failed to
     * parse leaves root null.
     */
    private void checkEmptyInit() {
        if (root == null) {
            if (text == null)
                root = new SsJsonObject(this, null);
        }
    }


    protected String tmpFile;

    /**
     * 设置中间输出文件；若已有源文件，则立即复制到该文件
     *
     * @param tmpFile
     */
    public void setIntermediateOutputFile(String tmpFile) {
        // The directory is created first so the copy has a destination; the copy is skipped when
        // no source file path has been parsed yet.
        this.tmpFile = tmpFile;
        String dir = UtilFile.dirGetPath(tmpFile);
        if (!UtilFile.dirExist(dir)) {
            UtilFile.dirCreate(dir);
        }
        if (!Util.CString.IsNullOrEmpty(this.filePath))
            UtilFile.fileCopy(this.filePath, tmpFile);
    }

    /**
     * 分析json文档<br/>
     *
     * @param filePath json文件完整路径
     */
    @Override
    public void parse(String filePath) {
        sourceMap = new JsonSourceMapJava();
        map = sourceMap.parseFile(filePath);
        this.filePath = filePath;
        text = UtilFile.fileReadToString(filePath);
        //java语言里不提供引用参数，误用string。先用writablevalue
        WritableValue<String> jsonText = WritableValue.create(text);
        root = this.readJsonStringToNode(jsonText, false);
        // The map from parseFile was built from the raw file, so for wrapped input it is rebuilt
        // from the wrapped text; a failure here is only logged and the earlier map is kept.
        if (nonStandardObject) {
            try {
                text = jsonText.get();
                map = sourceMap.parseJsonString(text);
            } catch (Exception ee) {
                Tracer.D(ee);
            }
        }
        checkEmptyInit();
    }

    @Override
    public void parseText(String text, String filePath) {
        sourceMap = new JsonSourceMapJava();
        map = sourceMap.parseJsonString(text);
        this.filePath = filePath;
        this.text = text;
        //java语言里不提供引用参数，误用string。先用writablevalue
        WritableValue<String> jsonText = WritableValue.create(text);
        root = this.readJsonStringToNode(jsonText, false);
        // Unlike parse, any exception thrown while rebuilding the map here is not caught and
        // reaches the caller.
        if (nonStandardObject) {
            this.text = jsonText.get();
            map = sourceMap.parseJsonString(this.text);
        }
        checkEmptyInit();
    }

    /**
     * 准备保存到文件<br/>
     */
    @Override
    public void save() {
        // Returns without writing when there is no path or the target folder does not exist; an
        // exception during these checks is logged but does not stop the write below.
        try {
            if (Util.CString.IsNullOrEmpty(this.filePath))
                return;
            String folder = UtilFile.dirGetPath(this.filePath);
            if (!UtilFile.dirExist(folder)){
                Tracer.D("[ERROR][SsJsonDocument][Save]Save to file " +this.filePath+ " will happens error");
                return;
            }
        }catch (Exception ee){
            Tracer.D("[ERROR][SsJsonDocument][Save]Save to file " +this.filePath+ " happens error");
            Tracer.D(ee);
        }
        try {
            // New content goes to path.bak and is parsed back; the original is replaced only if
            // that parse gives both a root and text, or if this document itself had no map or
            // text, otherwise the .bak file is left beside the original.
            String bak = this.filePath + ".bak";
            UtilFile.fileWriteFromString(bak, this.updateFileText());
            SsJsonDocument otherDoc = new SsJsonDocument();
            otherDoc.parse(bak);
            boolean shouldWrite = false;
            if (otherDoc.root != null && otherDoc.text != null) {
                shouldWrite = true;
            }
            if (map == null || text == null) {
                shouldWrite = true;
            }

            if (shouldWrite) {
                // The original is deleted before the rename so the .bak file can take its name.
                UtilFile.fileDelete(this.filePath, true);
                UtilFile.fileRename(bak, this.filePath);
            }
        } catch (Exception ee) {
            Tracer.D(ee);
        }
    }

    @Override
    public void save(String filePath) {
        // Unlike save(), this overload creates a missing folder and writes straight to the target
        // with no backup or re-parse check.
        try {
            if (Util.CString.IsNullOrEmpty(filePath))
                return;
            String folder = UtilFile.dirGetPath(filePath);
            if (!UtilFile.dirExist(folder))
                UtilFile.dirCreate(folder);
            UtilFile.fileWriteFromString(filePath, this.updateFileText());
        } catch (Exception ee) {
            Tracer.D("[ERROR][SsJsonDocument][Save]Save to file " +filePath+ " happens error");
            Tracer.D(ee);
        }
    }

    @Override
    public String getUpdateText() {
        return this.updateFileText();
    }

    @Override
    public void addProperty(String ipath, Object content) {

    }

    @Override
    public void removeProperty(String ipath) {

    }

    @Override
    public void updateProperty(String ipath, Object content) {

    }

    @Override
    public void reset() {

    }

    // <editor-fold desc="find relative functions">
    private String updateFileText() {
        // If root is null the cast succeeds but toString throws; the exception is logged and the
        // last parsed text is written instead.
        String refText = this.text;
        try {
            SsJsonObject rootObject = (SsJsonObject) root;
            refText = rootObject.toString();
        } catch (Exception e) {
            Tracer.D(e);
        }
        String textRet = refText != null ? refText : "";
        // Here text is the wrapped form, so its VIRTUALROOT array is read again, index 0 is
        // replaced by the serialized root, and the whole array is printed with an indent of 4.
        if (nonStandardObject) {
            // the root is the first element of the top-level array: write it back among the others
            JSONArray top = new JSONObject(text).getJSONArray(NonStandardVirtualRoot);
            top.put(0, new JSONObject(textRet));
            textRet = top.toString(4);
        }
        // Whitespace-only lines are dropped and every kept line ends with "\n", so non-empty
        // output always ends with a newline.
        Vector<String> lines = Util.tokenize(textRet,"\n");
        StringBuilder strb = new StringBuilder();
        for (String line : lines) {
            if (Util.CString.IsNullOrWhiteSpace(line))
                continue;
            strb.append(line + "\n");
        }
        return strb.toString();
    }

    /**
     * Example: "[1]" becomes "{\n\"VIRTUALROOT\":[1]}\n", an object whose only key holds the
     * original value.
     */
    protected String encapsulateNonStandardJsonText(String jsonStr) {
        return NonStandardCapsulateBegin + jsonStr + NonStandardCapsulateEnd;
    }

    protected String uncapsulateNonStandardJsonText(String text) {
        // Reverses encapsulateNonStandardJsonText by cutting as many leading and trailing
        // characters as the begin and end markers have; the text must carry both markers.
        return text.substring(NonStandardCapsulateBegin.length(), text.length() - NonStandardCapsulateEnd.length());
    }

    public final static String NonStandardVirtualRoot = "VIRTUALROOT";
    public final static String NonStandardPathPrefix = "/0";
    public final static String NonStandardCapsulateBegin = "{\n" + "\"" + NonStandardVirtualRoot + "\":";
    public final static String NonStandardCapsulateEnd = "}\n";


    /**
     * Example: "/a/b/0" gives "/a/b" and "/a" gives ""; the path must contain a slash, since
     * lastIndexOf returning -1 makes substring throw.
     */
    public static String getParentPath(String path) {
        if (Util.CString.IsNullOrEmpty(path))
            return null;
        else
            return path.substring(0, path.lastIndexOf("/"));
    }

    /**
     * Example: "/a/b" gives "b"; a path without a slash is returned whole, because -1 plus one
     * starts the substring at 0.
     */
    public static String getKeyNameByPath(String path) {
        if (Util.CString.IsNullOrEmpty(path))
            return null;
        else
            return path.substring(path.lastIndexOf("/") + 1);
    }

    // </editor-fold>

    @Override
    public IJsonObject findObjectWithName(String name) {

        return null;
    }

    @Override
    public IJsonObject getRootObject() {
        return this.root;
    }

    @Override
    public Object findObjectWithPath(String jsonPath) {
        // Lookup is delegated to the root node; with no parsed root the result is null.
        if (this.root != null) {
            return this.root.findObjectWithPath(jsonPath);
        }
        return null;
    }

    // <editor-fold desc="read from file">

    boolean nonStandardObject = false;

    private SsJsonObject readJsonStringToNode(WritableValue<String> jsonStr, boolean returnStringIfFail) {

        JSONObject topJson = null;

        // The flag is reset on every call, so it describes only the most recent text.
        this.nonStandardObject = false;
        if (jsonStr.get() == null)
            return null;
        Exception firstException = null;
        try {
            topJson = new JSONObject(jsonStr.get());
        } catch (JSONException e) {
            firstException = e;
            // Only this parser message marks the text as non-standard, as with a top-level array;
            // any other syntax error is logged and yields null.
            if (e.getMessage().startsWith("A JSONObject text must begin with '{'")) {
                this.nonStandardObject = true;
            }
        }
        if (!this.nonStandardObject && firstException != null)
            Tracer.D(firstException);
        if (topJson == null && this.nonStandardObject) {
            try {
                String newString = encapsulateNonStandardJsonText(jsonStr.get());
                topJson = new JSONObject(newString);
                // Writing the wrapped string back lets parse and parseText store it as text and
                // rebuild the source map from it.
                jsonStr.set(newString);
                Object top = topJson.get(NonStandardVirtualRoot);
                // For a top-level array only element 0 becomes the root, and it must be an object:
                // an empty array or a non-object first element throws JSONException, which is
                // logged and gives null.
                if (top instanceof JSONArray) {

                    JSONArray arr = ((JSONArray) top);
                    topJson = arr.getJSONObject(0);
                } else
                    topJson = (JSONObject) topJson.get(NonStandardVirtualRoot);
            } catch (JSONException e) {
                Tracer.D(e);
                return null;
            }
        }
        if (topJson == null)
            return null;
        // The root node is named DUMMY and has an empty json_path, so its direct children get
        // paths such as "/name".
        SsJsonObject result = new SsJsonObject(this, "DUMMY");
        result.setDataSet("json_path", "");
        try {
            this.subReadJson(result, topJson);
            return result;
        } catch (JSONException e) {
            Tracer.D(e);
            return null;
        }
    }

    /**
     * json文件内容转json节点
     *
     * @param jsonPath json文件路径
     * @return 返回json节点
     */
    private SsJsonObject readJsonToNode(String jsonPath) {
        // Reads a file and builds a tree without changing text, filePath or the source map; a file
        // that cannot be read gives null.
        String jsonStr = UtilFile.fileReadToString(jsonPath);
        if (jsonStr == null) {
            Tracer.D(Message.SsJson_io_err);
            return null;
        }
        return this.readJsonStringToNode(WritableValue.create(jsonStr), false);
    }

    private void subReadJson(SsJsonObject thisNode, JSONObject jsonObject) throws JSONException {
        // getNames returns null for an object with no keys, so an empty object yields a node with
        // no data.
        String jsonNames[] = JSONObject.getNames(jsonObject);
        if (jsonNames != null && jsonNames.length > 0) {
            for (String name : jsonNames) {
                Object object = jsonObject.get(name);
                if (object instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) object;
                    // Example: for {"a":{"b":[{"c":1},2]}} the array b under "/a" gets path
                    // "/a/b", its object element gets json_path "/a/b/0" with its own child c, and
                    // the value 2 is stored unchanged.
                    SsJsonArray arrayData = new SsJsonArray(this, thisNode.getDataSet("json_path") + "/" + name, name);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        Object obj = jsonArray.get(j);
                        if (obj instanceof JSONObject) {
                            JSONObject childObject = (JSONObject) obj;
                            //继续递归
                            SsJsonObject childNode = new SsJsonObject(this, name);
                            childNode.setDataSet("json_path", thisNode.getDataSet("json_path") + "/" + name + "/" + String.valueOf(j));
                            // json_original_path starts out equal to json_path, and json_object
                            // holds the org.json object the node was read from.
                            childNode.setDataSet("json_original_path", thisNode.getDataSet("json_path") + "/" + name + "/" + String.valueOf(j));
                            childNode.setDataSet("json_object", childObject);
                            this.subReadJson(childNode, childObject);
                            arrayData.put(childNode, true);
                        } else {
                            arrayData.put(obj, true);
                        }
                    }
                    thisNode.setData(name, arrayData);
                } else if (object instanceof JSONObject) {
                    JSONObject childObject = (JSONObject) object;
                    //继续递归
                    SsJsonObject childNode = new SsJsonObject(this, name);
                    childNode.setDataSet("json_path", thisNode.getDataSet("json_path") + "/" + name);
                    childNode.setDataSet("json_original_path", thisNode.getDataSet("json_path") + "/" + name);
                    childNode.setDataSet("json_object", childObject);
                    this.subReadJson(childNode, childObject);
                    thisNode.setData(name, childNode);
                } else {
                    // 如果定义了int等类型，保存给出类型。当保存的text被解析时，会发现真实类型，而不是全部被初始化为String
                    if (object instanceof Number
                            || object instanceof Double
                            || object instanceof Float
                            || object instanceof Boolean || object == JSONObject.NULL
                            || object instanceof BigDecimal
                    )
                        thisNode.setData(name, object);
                    else {
                        String value = String.valueOf(object);
                        thisNode.setData(name, value);
                    }
                }
            }
        }
    }

    // </editor-fold>

}
