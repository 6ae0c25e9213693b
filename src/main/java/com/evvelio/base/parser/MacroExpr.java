/*
 * Holds one macro definition, either a plain value or a function-like macro with an argument list.
 * It is built by hand through newFunction or parsed from a define line by parse, which sets valid
 * once a name is found.
 */
package com.evvelio.base.parser;

import com.evvelio.base.Util;
import com.evvelio.base.preprocessor.SsPreprocessor;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacroExpr {

    public String name;
    public String value;
    public boolean isFunction = false;
    public boolean valid = false;
    public Vector<String> args = new Vector<>();

    public static Pattern patternDefFunc = Pattern.compile("([a-zA-Z0-9_]+)\\s*\\([,]?\\s*([a-zA-Z0-9]+)+\\)\\s*(.*)", Pattern.CASE_INSENSITIVE);
    public static Pattern patternDefVal = Pattern.compile("([a-zA-Z0-9_]+)\\s*(.*)", Pattern.CASE_INSENSITIVE);

    /**
     * Builds a function macro directly from its parts; valid keeps its default false because only
     * parse assigns it.
     */
    public static MacroExpr newFunction(String name, String value, String... args) {
        MacroExpr ret = new MacroExpr();
        ret.name = name;
        ret.value = value;
        ret.isFunction = true;
        for (String arg : args) {
            ret.args.add(arg);
        }
        return ret;
    }

    public static MacroExpr parse(String expr) {
        // Replaces the shared static pattern on each call; in this pattern group 2 captures the
        // whole comma-separated argument text and group 3 the body.
        patternDefFunc = Pattern.compile("([a-zA-Z0-9_]+)\\s*\\(([a-zA-Z0-9, ]+)*\\)\\s*(.*)", Pattern.CASE_INSENSITIVE);

        MacroExpr ret = new MacroExpr();

        Matcher matcher = SsPreprocessor.patternDefine.matcher(expr);
        if (matcher.matches()) {
            String subexpr = matcher.group(1);
            Matcher func = patternDefFunc.matcher(subexpr);

            if (func.matches()) {
                ret.isFunction = true;
                ret.name = func.group(1);
                // This pattern always has three groups, so value is group 3 and the loop below
                // reads only group 2, e.g. "MAX(a, b) (a)+(b)" gives args [a, b] and value
                // "(a)+(b)".
                if (func.groupCount() > 1) {
                    ret.value = func.group(func.groupCount());
                }
                for (int i = 2; i < func.groupCount(); i++) {
                    String arg = func.group(i);
                    Vector<String> tokens = Util.tokenize(arg, ",");
                    for (String token : tokens) {
                        ret.args.add(Util.CString.Trim(token));
                    }
                }

                // An empty body with exactly one argument is read as a parenthesised value, not a
                // function: "X (5)" becomes the value "(5)" with no args.
                if (Util.CString.IsNullOrEmpty(ret.value) && ret.args.size() == 1) {
                    ret.isFunction = false;
                    ret.value = "(" + ret.args.get(0) + ")";
                    ret.args.clear();
                }
            } else {
                Matcher valDef = patternDefVal.matcher(subexpr);
                if (valDef.matches()) {
                    ret.name = valDef.group(1);
                    if (valDef.groupCount() > 1) {
                        ret.value = valDef.group(2);
                    }
                }
            }
        }
        ret.valid = ret.name != null;
        return ret;
    }
}
