/*
 * Contract for a device-tree source parser: callers set a file provider or a preprocessor with
 * search folders, debug switches, override and error callbacks, then call parse to obtain an IDTS.
 * The two preprocessFileWithMap overloads return a StatementSerializer that maps preprocessed
 * lines back to source files. getErrorMessage uses such a serializer to turn an ISrcPos into a
 * readable message.
 */
package com.evvelio.base.parser.dtc;

import com.evvelio.base.SsNode;
import com.evvelio.base.preprocessor.SrcPosInfo;
import com.evvelio.base.preprocessor.StatementSerializer;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.Delegates;

import java.io.InputStream;

public interface IDTSParser {

    void	setFileProvider(Delegates.Func1<String, InputStream> input);
    void    setFileProvider(Delegates.Func1<String, String> preprocessor, String[] defaultSearchFolders, BaseDictionary<String, StatementSerializer> statmentSerializer);
    IDTS    parse(String filename);
    void    setDebugLexer(boolean b);
    void    setDebugYacc(boolean b);
    void    setIncbinAsMarker(boolean b);
    void    setOnPropertyOverride(Delegates.Func2<IDTSProperty, IDTSProperty, Boolean> onOverride);
    boolean isNull();
    void    setOnNodeOverride(Delegates.Func2<IDeviceTree, IDeviceTree, Boolean> onOverride);
    void    setErrorCallBack(Delegates.Action2<String, ISrcPos> errorAction);
    /**
     * Returns null when srcPos is null; otherwise statementSerializer must be non-null, because
     * lookupFilePosition is called on it without a check. A null token is shown as empty quotes.
     */
    static String getErrorMessage(String token, ISrcPos srcPos, StatementSerializer statementSerializer) {
        if (srcPos == null) {
            return null;
        }
        token = token == null ? "" : token;
        SrcPosInfo info = statementSerializer.lookupFilePosition(srcPos.getFirstLine());
        int firstLine = info.getLineNumber();
        int firstColumn = srcPos.getFirstColumn();
        int lastColumn = srcPos.getLastColumn();
        String msg = new StringBuilder("An parsing error has occurred while parsing ").append(info.getFileName())
                                .append("\n").append("At line ").append(firstLine).append(" column ")
                                .append(firstColumn).append("-").append(lastColumn)
                                .append(", near syntax '").append(token).append("'").toString();
        return msg;
    }
    StatementSerializer preprocessFileWithMap(String absPath, String[] searchFolders);
    StatementSerializer preprocessFileWithMap(String absPath, String[] searchFolders, String unsavedContent, BaseDictionary<String, String> unsavedContentMap);
    void setDefaultSearchFolder(String[] searchFolders);
    void setDtsTemplateProvider(Delegates.Func<SsNode> func);
}
