/*
 * Shows help content in a BrowserEx as generated HTML. Text is escaped into minimal HTML by
 * convertHTML and wrapHTML and loaded with setText. Images become base64 data URLs, either
 * replacing the page or being appended by JavaScript. Appending waits until the browser's
 * completed value becomes true.
 */
package com.evvelio.base.ui;

import com.evvelio.base.Tracer;
import com.evvelio.base.Util;
import com.evvelio.base.UtilSwt;
import com.evvelio.base.editor.ITemplateEditorHelpControl;
import com.evvelio.base.editor.SsStyledText;
import com.evvelio.base.events.WritableValue;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class TemplateEditorBrowserHelp implements ITemplateEditorHelpControl {

  BrowserEx browser;
  public TemplateEditorBrowserHelp(Composite parent, int style) {
    // The style argument is not forwarded; the browser is created with style 0.
    browser= new BrowserEx(parent, 0);
  }

  @Override
  public boolean isDisposed() {
    return browser.isDisposed();
  }
  
  @Override
  public void addImage(Image img) {
    // Before loading completes, each call adds its own handler that repeats addImage once
    // completed turns true, so every deferred image is appended then.
    if (!browser.completed.hasValue) {
      // retry once the browser has finished loading
      browser.completed.onValueChanged.addDelegate((s,e)->{
        if (e.getValue()) {
          addImage(img);
        }
      });
       return;
    }
    // Builds a function called at once with the data URL that appends an img followed by a br, so
    // images stack vertically below the current content.
    String script= new StringBuilder()
        .append("(function(dataurl) {")
        .append("var img=document.createElement('img');")
        .append("img.setAttribute('src',dataurl);")
        .append("document.body.append(img);")
        .append("var br=document.createElement('br');")
        .append("document.body.append(br);")
        .append("})")
        .append("('")
        .append(UtilSwt.getBase64StringFromImage(img))
        .append("')")
        .toString();
    browser.execute(script);
  }
  @Override
  public void setImage(Image image) {
    // Loads a new document, discarding anything appended by addImage.
    setHTML(wrapHTML("<img src=\""+UtilSwt.getBase64StringFromImage(image)+"\"></img>"));
  }

  /**
   * The style rule lets long unbroken words wrap instead of forcing horizontal scrolling.
   */
  public static String wrapHTML(String text) {
    String docStart= "<html>";
    String docEnd= "</html>";

    String header= "<head>";
    String styleSheet= "<style>body {word-wrap:break-word;white-space:normal;}</style>";
    String endHead= "</head>";
    
    String body= "<body>";
    String endbody= "</body>";
    
    return new StringBuilder()
        .append(docStart)
        .append(header)
        .append(styleSheet)
        .append(endHead)
        .append(body)
        .append(text)
        .append(endbody)
        .append(docEnd)
        .toString();
  }
  
  @Override
  public void setHTML(String text) {
    browser.setText(text);
  }

  /**
   * Newlines are replaced before spaces, and "<br/>" contains no space, e.g. "a b\nc" becomes
   * "a&nbsp;b<br/>c" inside the wrapped document.
   */
  public static String convertHTML(String text,StyleRange[]styles,int[]ranges) {
    text= text.replaceAll("\n","<br/>");
    text= text.replaceAll(" ","&nbsp;");
    return wrapHTML(text);
  } 
  
  boolean linkFeature= false;
  @Override
  public void setText(String text, boolean linkFeature) {
    // The flag is recorded even when the browser is already disposed.
    this.linkFeature= linkFeature;
    if (isDisposed())
      return;
    StyleRange[] styles= null;
    int[] ranges= null;
   
    // Link style ranges are computed only for non-empty text with linkFeature set; otherwise both
    // stay null.
    if (linkFeature && !Util.CString.IsNullOrEmpty(text)) {
      WritableValue<StyleRange[]> outStyles= new WritableValue<>();
      WritableValue<int[]> outranges= new WritableValue<>();
      SsStyledText.getLinkStyleRanges(text,outStyles,outranges);
      styles=outStyles.get();
      ranges= outranges.get();
    }
    // Exceptions from conversion or loading are passed to Tracer.D rather than propagated.
    try { 
      browser.setText(convertHTML(text,styles,ranges));
    }
    catch(Exception ee) {
      Tracer.D(ee);
    }
  }

  @Override
  public void setFont(Font font) {
    browser.setFont(font);
  }

  @Override
  public void dispose() {
    browser.dispose();
  }
  
}
