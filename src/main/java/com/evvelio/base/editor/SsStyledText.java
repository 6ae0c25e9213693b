/*
 * Extends StyledText so that text set with the link feature on shows URL-like substrings
 * underlined as links, and a left click opens one in the system browser. setText stores the flag,
 * gets link positions from getLinkStyleRanges, and applies them with setStyleRanges. The mouse
 * listener added by init checks the same flag and link style to find the clicked range, reads its
 * substring and hands it to Desktop. The flag keeps whatever value the last setText call gave it.
 */
package com.evvelio.base.editor;

import com.evvelio.base.Def;
import com.evvelio.base.Tracer;
import com.evvelio.base.Util;
import com.evvelio.base.events.WritableValue;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * Feature enhanced StyledText to make it supported new requirement
 *
 * @see org.eclipse.swt.widgets.Widget
 * @see org.eclipse.swt.widgets.Scrollable
 * @see org.eclipse.swt.widgets.Composite
 * @see org.eclipse.swt.custom.StyledText
 */

public class SsStyledText extends StyledText implements ITemplateEditorHelpControl {
    /**
     * Matches either an http, https or ftp scheme with "://", or a run of lowercase letters and
     * digits followed by a dot. Either prefix is followed by non-space characters that may contain
     * balanced parentheses and that do not end in common punctuation or quotes.
     */
    private static final Pattern linkPattern = Pattern.compile("(?:(?:https?|ftp):\\/\\/|\\b(?:[a-z\\d]+\\.))(?:(?:[^\\s()<>]+|\\((?:[^\\s()<>]+|(?:\\([^\\s()<>]+\\)))?\\))+(?:\\((?:[^\\s()<>]+|(?:\\(?:[^\\s()<>]+\\)))?\\)|[^\\s`!()\\[\\]{};:'\".,<>?«»“”‘’]))+");
    /**
     * One shared instance is given to every link; click handling recognizes a link when the
     * clicked range's underline and underlineStyle equal this one's.
     */
    private static final StyleRange linkStyle = new StyleRange();

    static {
        linkStyle.underline = true;

        linkStyle.underlineStyle = SWT.UNDERLINE_LINK;
    }

    /**
     * Set by every setText(String, boolean) call, even on a disposed widget; the mouse listener
     * does nothing while it is false.
     */
    boolean linkFeature = false;

    public SsStyledText(Composite parent, int style) {
        super(parent, style);

        init();
    }

    /**
     * Registers the click handler; link handling runs only for the left button while the link
     * feature is on, and the adapter's mouseDown is always called at the end.
     */
    private void init() {
        super.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                if (linkFeature) {
                    if (e.button == Def.MOUSE_LEFT) {
                        // getOffsetAtPoint gives -1 when no character lies under the point.
                        int offset = getOffsetAtPoint(new Point(e.x, e.y));

                        if (offset != -1) {
                            StyleRange style = null;

                            try {
                                // An invalid offset makes getStyleRangeAtOffset throw
                                // IllegalArgumentException; it is traced and style stays null, so
                                // nothing opens.
                                style = getStyleRangeAtOffset(offset);
                            } catch (IllegalArgumentException ee) {
                                Tracer.D(ee);
                            }

                            StyleRange[] styleArr = SsStyledText.this.getStyleRanges();

                            if (styleArr != null && style != null && style.underline == linkStyle.underline && style.underlineStyle == linkStyle.underlineStyle) {
                                StyleRange linkStyle = null;

                                // The ranges are scanned for the one that contains offset, with
                                // its end exclusive; for example, a range at 4 of length 15 covers
                                // offsets 4 to 18.
                                for (StyleRange st : styleArr) {
                                    int start = st.start;
                                    int end = st.start + st.length;

                                    if (start <= offset && offset < end) {
                                        linkStyle = st;
                                        break;
                                    }
                                }

                                if (linkStyle != null) {
                                    String link = SsStyledText.this.getText().substring(linkStyle.start, linkStyle.start + linkStyle.length);

                                    if (Desktop.isDesktopSupported()    && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                                        try {
                                            URI uri = new URI(link);
                                            if (uri.getScheme() == null) {
                                                uri = new URI("http://" + link);
                                            }
                                            Desktop.getDesktop().browse(uri);
                                        } catch (IOException | URISyntaxException ee) {
                                            Tracer.D("Unable to open link: " + link);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                super.mouseDown(e);
            }
        });
    }

    /**
     * Reports each pattern match in text as flat start and length pairs in outranges, with the
     * shared linkStyle once per pair in outStyles. Null or empty text returns without setting
     * either output; when nothing matches, both are set to null.
     */
    public static void getLinkStyleRanges(String text, WritableValue<StyleRange[]> outStyles, WritableValue<int[]> outranges) {
        StyleRange[] styles = null;
        int[] ranges = null;

        if (Util.CString.IsNullOrEmpty(text)) {
            return;
        }

        ArrayList<Integer> rangeList = new ArrayList<Integer>();

        Matcher linkMatcher = linkPattern.matcher(text);

        int lastOffset = 0;

        while (linkMatcher.find()) {
            String linkLiteral = linkMatcher.group();

            int searchStartIndex = lastOffset;
            // indexOf searches from lastOffset, so startIndex is at least lastOffset unless the
            // literal is not found and -1 is returned.
            int startIndex = text.indexOf(linkLiteral, searchStartIndex);
            int len = linkLiteral.length();

            // drop a link that starts before the end of the previous link
            if (lastOffset > startIndex) {
                continue;
            }

            rangeList.add(startIndex);
            rangeList.add(len);

            lastOffset = startIndex + len;
        }

        if (!rangeList.isEmpty()) {
            int rangeLength = rangeList.size();

            ranges = new int[rangeLength];
            for (int i = 0; i < ranges.length; i++) {
                ranges[i] = rangeList.get(i);
            }

            // There are half as many styles as ints, one per pair; for example, ranges {4, 15, 30,
            // 8} give two styles.
            styles = new StyleRange[rangeLength >> 1];
            for (int i = 0; i < styles.length; i++) {
                styles[i] = linkStyle;
            }
        }

        outStyles.set(styles);
        outranges.set(ranges);
    }

    /*
     * only one side effect is that the style set by this method will be removed immediately when user invoke this method with non-included new string value
     * @see com.evvelio.base.editor.ITemplateEditorHelpControl#setText(java.lang.String, boolean)
     */
    @Override
    public void setText(final String text, final boolean linkFeature) {
        this.linkFeature = linkFeature;

        if (this.isDisposed()) {
            return;
        }

        StyleRange[] styles = null;
        int[] ranges = null;

        // highlight object link
        if (linkFeature && !Util.CString.IsNullOrEmpty(text)) {
            WritableValue<StyleRange[]> outStyles = new WritableValue<>();
            WritableValue<int[]> outranges = new WritableValue<>();

            getLinkStyleRanges(text, outStyles, outranges);

            styles = outStyles.get();
            ranges = outranges.get();
        }

        try {
            super.setText(text);

            super.setStyleRanges(ranges, styles);
        } catch (Exception ee) {
            Tracer.D(ee);
        }
    }

}
