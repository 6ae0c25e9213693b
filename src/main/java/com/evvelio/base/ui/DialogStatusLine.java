/*
 * Builds modal dialogs whose button bar carries a status label in the slot JFace reserves for the
 * help control. A static chain of open status dialogs lets code reach the innermost one. Each
 * constructor pushes the new dialog onto that chain through its parentDialog link and close pops
 * back to the parent; setActiveStatusDialog and unsetActiveStatusDialog do the same for other
 * IDialogStatusLine implementations. The nested Builder collects a title, style, OK and Cancel
 * labels, extra buttons and callbacks into a BuilderContext, which the dialog consults while
 * creating its area and buttons and when buttons are pressed. Status text set before the label
 * exists is held and applied once the label is made.
 */
package com.evvelio.base.ui;

import com.evvelio.base.Debug;
import com.evvelio.base.Def;
import com.evvelio.base.Tracer;
import com.evvelio.base.Ui;
import com.evvelio.base.UtilSwt;
import com.evvelio.base.UtilSys;
import com.evvelio.base.editor.TemplateEditor;
import com.evvelio.base.events.Var;
import com.evvelio.base.sharp.Delegates.Action2;
import com.evvelio.base.sharp.SequentialDictionary;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DialogStatusLine  extends TrayDialog  implements IDialogStatusLine
{
   /**
    * Top of a chain linked through each dialog's parent; null when no status dialog has been
    * pushed or all have been popped.
    */
   private static IDialogStatusLine activeStatusDialog = null;

   /**
    * Pushes: the given dialog remembers the current top as its parent and becomes the new top.
    */
   public static void setActiveStatusDialog( IDialogStatusLine dialogStatusLine )
   {
      dialogStatusLine.setParentDialog( activeStatusDialog );
      activeStatusDialog = dialogStatusLine;
      
   }
   
   /**
    * Pops to the given dialog's parent, whether or not that dialog is the current top.
    */
   public static void unsetActiveStatusDialog( IDialogStatusLine dialogStatusLine)
   {
      activeStatusDialog = dialogStatusLine.getParentDialog();
   }

   private String title;
   private String earlyStatus;
   private Label status;
   private TemplateEditor associatedViewer = null;
   private IDialogStatusLine parentDialog = null;
   /**
    * Always the shell from Ui.getProperParentShell, even when a different parent was passed; it is
    * used only for the Linux restore listener.
    */
   private Shell parentShell;
   /**
    * When false, notifySetStatus ignores updates, while setStatus and setErrorStatus still apply.
    */
   public boolean allowSetStatusFromTemplate = true ;
   
   public void setAllowTemplateChangeStatus(boolean bEnabled)
   {
      allowSetStatusFromTemplate = bEnabled;
   }

   private ShellAdapter shellAdapter;

   /**
    * Describes one extra button; a non-null pressed handler replaces the default handling and
    * leaves the dialog open.
    */
   public static class BuilderContextButton
   {
      public String text;
      public int id;
      public Action2<DialogStatusLine, Var<Integer> > pressed;
      public boolean isDefault;
   }

   /**
    * Settings gathered by Builder. A null label for OK or Cancel means that button is not created,
    * and a null shellStyle selects the default style.
    */
   public static class BuilderContext
   {
      public String title;
      public boolean defaultOK;
      public boolean defaultCancel;
      public String textOK;
      public String textCancel;
      public Shell parentShell;
      public Integer shellStyle;
      public Action2<DialogStatusLine, Var<Integer> > okPressed;
      public Action2<DialogStatusLine, Var<Integer> > cancelPressed;
      /**
       * Extra buttons keyed by id, created in the order Keys yields when the bar is built.
       */
      public SequentialDictionary<Integer,BuilderContextButton> newButtons = new SequentialDictionary<Integer,BuilderContextButton>().dropCallbacks();
      public Action2<DialogStatusLine, Composite> initContent;
   }

   public static class Builder
   {
      BuilderContext ctx = new BuilderContext();
      public Builder parent( Shell shell )
      {
         ctx.parentShell = shell;
         return this;
      }
      public Builder style( int flags )
      {
         ctx.shellStyle = flags;
         return this;
      }
      public Builder createButton( int id, String text, Action2<DialogStatusLine, Var<Integer> > act )
      {
         return createButton( id, text, false, act );
      }
      /**
       * An id equal to OK_ID or CANCEL_ID gets no separate button when the matching okBtn or
       * cancelBtn text is set, but its pressed handler still takes precedence over okPressed or
       * cancelPressed.
       */
      public Builder createButton( int id, String text, boolean isdefault, Action2<DialogStatusLine, Var<Integer> > act )
      {
         BuilderContextButton btn = new BuilderContextButton();
         btn.id = id;
         btn.text = text;
         btn.pressed = act;
         btn.isDefault = isdefault;
         ctx.newButtons.set( id, btn );
         return this;
      }
      public Builder cancelBtn( String text, boolean isDefault )
      {
         ctx.textCancel = text;
         ctx.defaultCancel = isDefault;
         return this;
      }
      public Builder title( String titleVal )
      {
         ctx.title = titleVal;
         return this;
      }
      public Builder okBtn( String text, boolean isDefault )
      {
         ctx.textOK = text;
         ctx.defaultOK = isDefault;
         return this;
      }
      public Builder okPressed( Action2<DialogStatusLine, Var<Integer> > act )
      {
         ctx.okPressed = act;
         return this;
      }
      public Builder cancelPressed( Action2<DialogStatusLine, Var<Integer> > act )
      {
         ctx.cancelPressed = act;
         return this;
      }
      public Builder initContent( Action2<DialogStatusLine, Composite> act )
      {
         ctx.initContent = act;
         return this;
      }
      /**
       * The context is attached before create because createDialogArea and
       * createButtonsForButtonBar read it during creation. The returned dialog has its widgets
       * built but is not yet open.
       */
      public DialogStatusLine build()
      {
         DialogStatusLine ret = new DialogStatusLine( ctx.parentShell, ctx.title, ctx.shellStyle );
         ret.builderContent = ctx;
         ret.create();
         
         return ret;
      }
   }

   BuilderContext builderContent;

   /**
    * Passes the current top through IDialogStatusLine.Nullable; instances of this class answer
    * false from isNull.
    */
   public static IDialogStatusLine getActiveStatusDialog()
   {
      return IDialogStatusLine.Nullable(activeStatusDialog);
   }

   /**
    * Guards create so that calling it after build, or again from elsewhere, does not build a
    * second shell.
    */
   boolean isCreated = false;
   @Override
   public void create()
   {
      if (isCreated)
         return;
      super.create();
      isCreated = true;
   }

   @Override
   protected Control createDialogArea( Composite parent )
   {
      Composite container = ( Composite ) super.createDialogArea( parent );

      // A failing initContent callback is traced and swallowed, leaving the area as far as the
      // callback got.
      if ( builderContent != null && builderContent.initContent != null )
      {
         try
         {
            builderContent.initContent.Invoke( this, container );
         }
         catch ( Exception ee )
         {
            Tracer.D( ee );
         }
      }

      return container;
   }

   @Override
   protected void buttonPressed( int buttonId )
   {
      if ( builderContent != null )
      {
         try
         {
            // Example: extra button 5 with a handler that sets its Var to 7 leaves the dialog open
            // with return code 7, while a handler that leaves the Var empty keeps the old code.
            // When the handler throws, the exception is traced and the press falls through to the
            // default handling below.
            if ( builderContent.newButtons.containsKey(  buttonId) )
            {
               BuilderContextButton btn = builderContent.newButtons.get( buttonId );
               if ( btn.pressed != null )
               {
                  Var<Integer> res = new Var<Integer>();
                  btn.pressed.Invoke( this, res );
                  if ( res.hasValue )
                     setReturnCode( res.get() );

                  return;//don't close
               }
            }
         }
         catch ( Exception ee )
         {
            Tracer.D( ee );
         }
      }
      // Reached for ids without a handler; for OK_ID and CANCEL_ID the inherited handling calls
      // okPressed or cancelPressed.
      super.buttonPressed( buttonId );
   }

   @Override
   protected void createButtonsForButtonBar( Composite parent )
   {
      // Without a builder context the standard buttons appear. With one, only the buttons the
      // context names are created, so an empty context gives an empty bar.
      if ( builderContent != null )
      {
         try
         {
            // Only the first default request counts. Example: OK marked default sets defaultIsSet,
            // so a later extra button with isDefault true is created as a plain button.
            boolean defaultIsSet = false;
            if ( builderContent.textOK != null )
            {
               createButton( parent, IDialogConstants.OK_ID, builderContent.textOK, builderContent.defaultOK );
               defaultIsSet |= builderContent.defaultOK;
            }
            if ( builderContent.textCancel != null )
            {
               createButton( parent, IDialogConstants.CANCEL_ID, builderContent.textCancel, builderContent.defaultCancel );
               defaultIsSet |= builderContent.defaultCancel;
            }

            for ( Integer id : builderContent.newButtons.Keys() )
            {
               // Skips ids already created above as OK or Cancel, so no id gets two buttons.
               if ( ( ( builderContent.textOK != null ) && id == IDialogConstants.OK_ID ) || ( ( builderContent.textCancel != null ) && id == IDialogConstants.CANCEL_ID ) )
                  continue;
               BuilderContextButton btn = builderContent.newButtons.get( id );
               boolean useDefault = btn.isDefault;
               if ( defaultIsSet )
                  useDefault = false;
               defaultIsSet |= btn.isDefault;
               createButton( parent, id, btn.text, useDefault );
            }
         }
         catch ( Exception ee )
         {
            // An exception here leaves the bar with whichever buttons were already made.
            Tracer.D( ee );
         }
      }
      else
         super.createButtonsForButtonBar( parent );
   }

   @Override
   protected void okPressed()
   {
      if ( builderContent != null )
      {
         try
         {
            // A set okPressed callback replaces closing: the dialog stays open unless the callback
            // closes it, and the return code changes only when the callback fills the Var. If the
            // callback throws, it is traced and the inherited OK handling runs.
            if ( builderContent.okPressed != null )
            {
               Var<Integer> res = new Var<Integer>();
               builderContent.okPressed.Invoke( this, res );
               if ( res.hasValue )
                  setReturnCode( res.get() );

               return;
            }
         }
         catch ( Exception ee )
         {
            Tracer.D( ee );
         }
      }
      super.okPressed();
   }

   @Override
   protected void cancelPressed()
   {
      if ( builderContent != null )
      {
         try
         {
            // Follows the same contract as okPressed, for the cancel button.
            if ( builderContent.cancelPressed != null )
            {
               Var<Integer> res = new Var<Integer>();
               builderContent.cancelPressed.Invoke( this, res );
               if ( res.hasValue )
                  setReturnCode( res.get() );

               return;
            }
         }
         catch ( Exception ee )
         {
            Tracer.D( ee );
         }
      }
      super.cancelPressed();
   }

   public DialogStatusLine( String title )
   {
      this( null, title );
   }

   public DialogStatusLine( Shell shell, String title )
   {
      this( shell, title, null );
   }

   public DialogStatusLine( Shell shell, String title, Integer style )
   {
      // A null shell falls back to Ui.getProperParentShell.
      super( shell == null ? Ui.getProperParentShell() : shell );

      this.parentShell = Ui.getProperParentShell();
      this.title = title == null ? Def.getAppTitle() : title;

      // Without an explicit style the dialog is application modal, resizable, maximizable and
      // closable.
      if ( style != null )
         setShellStyle( style );
      else
         setShellStyle( SWT.APPLICATION_MODAL | SWT.BORDER | SWT.RESIZE | SWT.MAX | SWT.CLOSE | SWT.TITLE );

      // The dialog pushes itself onto the static chain here, before it is opened.
      parentDialog = activeStatusDialog;
      activeStatusDialog = this;
      
      if ( UtilSys.isLinux() )
      {
         // bring the active status dialog back to front when the parent shell is restored
         shellAdapter = new ShellAdapter()
         {
            @Override
            public void shellDeiconified( ShellEvent e )
            {
               // The listener uses the static top at the time of the event, not the dialog that
               // registered it, and skips it when its shell is missing or disposed.
               if ( activeStatusDialog != null && activeStatusDialog.getShell() != null && activeStatusDialog.getShell().isDisposed() == false )
                  activeStatusDialog.getShell().setActive();
            }
         };
         if ( parentShell != null )
            parentShell.addShellListener( shellAdapter );
      }
   }

   @Override
   public void setParentShell( Shell shell )
   {
       // Delegates unchanged; the override only makes the inherited protected method public.
       super.setParentShell( shell );
   }
   
   @Override
   public boolean isHelpAvailable()
   {
      return true; // the help-control slot holds the status line
   }
   
   public void setAssociatedViewer( TemplateEditor viewer )
   {
      // The viewer is also made the active editor and is disposed when this dialog closes.
      TemplateEditor.setActEditor( viewer );
      this.associatedViewer = viewer;
   }

   /**
    * Returns an empty string until the label exists.
    */
   public String getStatus()
   {
      if ( status == null )
         return "";

      return status.getText();
   }

   /**
    * Applies the text only while allowSetStatusFromTemplate is true.
    */
   public void notifySetStatus(String text)
   {
      if (allowSetStatusFromTemplate)
        setStatusTextColor(text, null);
   }
   @Override
   public void setStatus( String text )
   {
      setStatusTextColor(text, null);
   }

   public void setErrorStatus( String text )
   {
      setStatusTextColor(text, Def.COLOR_RED);
   }

   protected void setStatusTextColor(String text, Color color)
   {
      // Repeating the text shown is a no-op even when the colour differs, so setErrorStatus with
      // the current text leaves it in its old colour. A null colour means black, and pack resizes
      // the label to the new text.
      if ( status != null && !status.isDisposed() )
      {
         if ( status.getText().equals( text ) )
            return;
         if ( color == null )
            color = Def.COLOR_BLACK;
         status.setText( text );
         status.setForeground( color );
         status.pack();
      }
      else
      {
         // Before createHelpControl runs, or after the label is disposed, the text is only stored.
         // It is applied in createHelpControl with the label's default colour, so it shows only if
         // the label is created afterwards.
         Debug.showDebugInfo( "Defered status text: " + text, true );
         earlyStatus = text;
      }

   }

   @Override
   public boolean close()
   {
      // Restores the static top to this dialog's parent before the viewer is disposed and the
      // shell closed.
      activeStatusDialog = parentDialog;

      if ( associatedViewer != null )
      {
         associatedViewer.dispose();
      }
      return super.close();
   }

   protected Button createLeftButton( Composite parent, int id, String txt )
   {
      // The left panel is created once per button bar and cached in the bar's data under
      // LeftComposite. The bar gains a column for it and stops forcing equal column widths so the
      // panel can take spare space.
      Composite leftButtonPanel = ( Composite ) parent.getData( "LeftComposite" );
      if ( leftButtonPanel == null || leftButtonPanel.isDisposed() )
      {
         leftButtonPanel = new Composite( parent, SWT.NONE );
         ( ( GridLayout ) parent.getLayout() ).numColumns++;
         ( ( GridLayout ) parent.getLayout() ).makeColumnsEqualWidth = false;
         parent.setData( "LeftComposite", leftButtonPanel );
         // The panel starts with zero columns and createButton adds one per button, so the buttons
         // line up in a single row.
         GridLayout gdLayout = new GridLayout( 0, true );
         leftButtonPanel.setLayout( gdLayout );
         GridData gdPanel =  new GridData( SWT.LEFT, SWT.CENTER, true, false );
         leftButtonPanel.setLayoutData( gdPanel );
      }
      Button button = createButton( leftButtonPanel, id, txt, false );

      GridData data = new GridData( SWT.LEFT, SWT.CENTER, true, false, 1, 1 );
      // Each left button is at least 61 horizontal dialog units wide and wider when its text needs
      // it. Example: if 61 units come to 90 pixels and the label needs 120, the width hint is 120.
      int widthHint = convertHorizontalDLUsToPixels( 61 );
      Point minSize = button.computeSize( SWT.DEFAULT, SWT.DEFAULT, true );
      data.widthHint = Math.max( widthHint, minSize.x );
      button.setLayoutData( data );

      return button;
   }

   @Override
   protected Control createHelpControl( Composite parent )
   {
      // The framework calls this because isHelpAvailable returns true. The extra column gives the
      // label its own cell, and GRAB_HORIZONTAL lets it take the free width.
      status = new Label( parent, SWT.WRAP | SWT.NO_FOCUS );
      ( ( GridLayout ) parent.getLayout() ).numColumns++;
      status.setLayoutData( new GridData( GridData.GRAB_HORIZONTAL ) );

      // Applies text that setStatus received before the label existed.
      if ( earlyStatus != null )
         status.setText( earlyStatus );

      return status;
   }

   @Override
   protected void configureShell( Shell newShell )
   {
      super.configureShell( newShell );
      // The title is the application title when the constructor got null.
      Ui.setEvvelioTitle( newShell, title );
   }

   @Override
   protected void initializeBounds()
   {
      super.initializeBounds();
      // Centres the shell after the inherited sizing, so the computed size is used.
      UtilSwt.setDialogCenter( getShell() );
   }

   @Override
   public void setParentDialog( IDialogStatusLine activeStatusDialog )
   {
      // Link used by the static chain; close makes this dialog the new top.
      this.parentDialog = activeStatusDialog;
   }

   @Override
   public IDialogStatusLine getParentDialog()
   {
      return this.parentDialog;
   }
   
   @Override
   public boolean isNull()
   {
      return false;
   }
 
}
