/*
 * Runs a long operation under a modal progress dialog that adds a scrolling detail list below the
 * standard progress area. Construction itself starts the work: each constructor calls init, which
 * records the dialog as the static active instance and runs the operation to completion before the
 * constructor returns. The wrapped operation reports failure as an error text instead of throwing.
 * After the run that text is shown in red on the sub-task line, added to the detail list, and
 * turns the cancel button into a close button. Static print and clear act on the most recently
 * constructed dialog's list and report on this dialog's own list, each switching to the UI thread
 * first.
 */
package com.evvelio.base.ui;

import com.evvelio.base.Debug;
import com.evvelio.base.Def;
import com.evvelio.base.Tracer;
import com.evvelio.base.Ui;
import com.evvelio.base.UtilSwt;
import com.evvelio.base.UtilSys;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Implements a common operation progress dialog.
 */
public class DialogProgress extends ProgressMonitorDialog
   implements IReportable
{
   /**
    * Pixel height given to the detail list, and the amount the shell grows or shrinks when details
    * are toggled.
    */
   private static final int LIST_HEIGHT = 250;

   /**
    * Operation handed to run; after the run, error_handle reads its getErrorMessage.
    */
   private ReturnRunableWithProgress runable;
   /**
    * Most recently constructed dialog and target of the static print and clear methods. It is not
    * reset when a dialog closes, so later calls find the list disposed and add nothing to it,
    * though print still traces the text.
    */
   private static DialogProgress active = null;
   private List lstDetail;
   
   /**
    * Lets the anonymous wrapper in the first constructor reach this dialog; instance initializers
    * run right after super returns, so it is set before init starts the operation.
    */
   DialogProgress me = this;
   
   public DialogProgress( final IRunnableWithProgress runnable )
   {
      super( Ui.getProperParentShell() );
      // fork is false, so the operation runs in the UI thread. Exceptions become return values: a
      // cancel or interrupt yields its message, which may be null and then counts as no error,
      // while any other exception yields its message or, when that is null or empty, its toString.
      init(new ReturnRunableWithProgress(){

         @Override
         public String run_proc( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
         {
            try
            {
               runnable.run( new ReportableProgressMonitor(me, monitor, me));
               return null;
            }
            catch( InterruptedException | OperationCanceledException ee )
            {
               return ee.getMessage();
            }
            catch( Exception ee )
            {
               String msg = ee.getMessage();
               return ( msg != null && !msg.isEmpty() ) ? msg : ee.toString();
            }
         }
      }, false);
   }


   private void init(ReturnRunableWithProgress runable, boolean fork)
   {
      this.runable = runable;
      active = this;
     
      try
      {
         // cancelable is true, and the call blocks until the operation finishes, so everything
         // below runs after the work is done.
         run( fork, true, runable);
      }
      catch( InvocationTargetException | InterruptedException e )
      {
         Ui.showException(e);
      }
      
      // Runs after the run has ended, when finishedRun may already have closed the dialog; the
      // disposed checks inside cover that case.
      error_handle();
      
      // The return code reflects only whether the user canceled; an error reported by the
      // operation still yields OK.
      setReturnCode( getProgressMonitor().isCanceled() ? Window.CANCEL : Window.OK );
   }
   
   public DialogProgress( Shell parent, ReturnRunableWithProgress runable  )
   {
      super( parent );
      // Passes fork as true, so this operation runs outside the UI thread, unlike the other
      // constructor's.
      init(runable, true);
   }

   @Override
   public void create()
   {
      super.create();

      // The list spans two columns and takes spare vertical space, with LIST_HEIGHT as its
      // preferred height.
      Composite container = ( Composite ) super.getContents();
      GridData grid = new GridData( SWT.FILL, SWT.FILL, false, true, 2, 1 );
      grid.heightHint = LIST_HEIGHT;

      lstDetail = new List( container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL );
      lstDetail.setLayoutData( grid );
   }

   @Override
   protected void finishedRun()
   {
      // After a cancel the dialog stays open and its cancel button is enabled again; otherwise it
      // closes as soon as the run finishes.
      super.decrementNestingDepth();
      super.clearCursors();
      if ( !getProgressMonitor().isCanceled() )
         super.close();
      else
         super.setOperationCancelButtonEnabled( true );
   }

   public boolean forceClose()
   {
      // Drops the nesting depth to zero first because ProgressMonitorDialog.close declines to
      // close while runs are still counted as nested.
      while ( super.getNestingDepth() > 0 )
         super.decrementNestingDepth();
      super.clearCursors();
      return super.close();
   }
   
   private void error_handle()
   {
      String errMesg = runable.getErrorMessage();
      // Example: the message "disk full" turns a sub-task line "Copying" into red "Copying: disk
      // full" and adds "Error: disk full" to the detail list. A null or empty message leaves the
      // dialog untouched.
      if(errMesg != null && errMesg.isEmpty() == false)
      {
         Debug.showDebugInfo("errMesg: " + errMesg );
         if(subTaskLabel.isDisposed() == false)
         {
            String subTask = subTaskLabel.getText();
            subTaskLabel.setForeground( Def.COLOR_RED );
            subTaskLabel.setText( String.format( "%s: %s", subTask, errMesg ) );
         }
         print("Error: " + errMesg);
         if ( cancel.isDisposed() == false )
            cancel.setText( IDialogConstants.CLOSE_LABEL );
         super.setOperationCancelButtonEnabled( true );
      }
   }

   public void setCancelButtonEnabled( final boolean state )
   {
      // A call from a non-UI thread re-enters this method synchronously on the UI thread and
      // returns only after the button state has changed.
      if ( UtilSys.isInvokeRequired() )
      {
         UtilSys.runOnUiSync( () -> setCancelButtonEnabled( state ) );
         return;
      }
      super.setOperationCancelButtonEnabled( state );
   }

   @Override
   protected void createButtonsForButtonBar( Composite parent )
   {
      // Created before the standard buttons so the details toggle sits to their left.
      createDetailButton( parent );
      super.createButtonsForButtonBar( parent );
   }
   /**
    * Initial shell height, recorded in getInitialSize so the details toggle can resize relative to
    * it.
    */
   private int high =0;
   
   @Override
   protected Point getInitialSize()
   {
      Point point = super.getInitialSize();
      high = point.y;
      return point;
   }

   private void createDetailButton( Composite parent )
   {
      Button btnDetail = createButton( parent,
         13, IDialogConstants.SHOW_DETAILS_LABEL, false );

      btnDetail.addSelectionListener( new SelectionAdapter()
      {
         @Override
         public void widgetSelected( SelectionEvent e )
         {
            Button btn = ( Button ) e.getSource();
            // The button label doubles as the toggle state: reading the show label means the list
            // is about to be shown.
            boolean isShow = btn.getText().equals( IDialogConstants.SHOW_DETAILS_LABEL );
            String text = isShow ? IDialogConstants.HIDE_DETAILS_LABEL : IDialogConstants.SHOW_DETAILS_LABEL;

            btn.setText( text );
            setListHide(isShow);
         }
         
         public void setListHide(boolean visible)
         {
            GridData grid_data = ( GridData ) lstDetail.getLayoutData();
            // exclude takes the hidden list out of the layout so it leaves no gap. The shell
            // height becomes the initial height plus LIST_HEIGHT when the list is shown, or the
            // initial height alone when it is hidden.
            grid_data.exclude = !visible;
            lstDetail.setLayoutData( grid_data );
            lstDetail.setVisible( visible );
            getShell().setSize(getShell().getSize().x, high + (visible ? LIST_HEIGHT : 0));
         }
      } );
   }

   public ReturnRunableWithProgress getRunnable()
   {
      return runable;
   }
   
   public static DialogProgress getInstance()
   {
      return active;
   }
   
   /**
    * Does nothing when no dialog has been constructed yet.
    */
   public static void print(String string)
   {
      print(active, string);
   }
   
   public static void print(DialogProgress dlg, String string)
   {
      // With a null dialog nothing is listed and nothing is traced.
      if(dlg != null)
      {
         dlg.internalPrint(string);
         Debug.showDebugInfo( string );
         Tracer.D("%s", string);
      }
   }
   
   private void internalPrint(String string)
   {
      // syncExec blocks the caller until the list is updated, so lines from different threads keep
      // their call order.
      UtilSwt.getWorkbenchDisplay().syncExec ( new Runnable()
      {
         
         private static final String PATTERN_FIND_SRC    = "remote: Finding sources:";
         private static final String PATTERN_FETCH_PROJ  = "Fetching projects:";
         private static final String PATTERN_RECEIVE_PROJ = "Receiving objects:";
         
         @Override
         public void run()
         {
            if(lstDetail.isDisposed()==false)
            {
               int index = lstDetail.getItemCount() - 1;
               if(index >= 0)
               {
                  String previously = lstDetail.getItem( index );
                  
                  // Whatever the new text is, a previous line with one of these progress prefixes
                  // is replaced rather than kept. Example: with three lines whose last starts with
                  // Receiving objects:, index 2 is removed, and the new text lands at index 2 and
                  // is selected. With an ordinary last line, index becomes 3, the new text's
                  // position. On an empty list index stays -1, so the first line is added but
                  // nothing is selected.
                  if(previously.startsWith( PATTERN_FIND_SRC ) ||
                     previously.startsWith( PATTERN_FETCH_PROJ ) ||
                     previously.startsWith( PATTERN_RECEIVE_PROJ ))
                  {
                     lstDetail.remove( index );
                  }
                  else
                  {
                     ++index;
                  }
               }
               lstDetail.add(string);
               lstDetail.setSelection( index );
            }
         }
      } );
   }
   
   /**
    * Empties the active dialog's detail list; it is a no-op when there is none.
    */
   public static void clear()
   {
      if(active != null)
         active.internalClear();
   }

   private void internalClear()
   {
      UtilSwt.getWorkbenchDisplay().syncExec ( new Runnable()
      {
         
         @Override
         public void run()
         {
            if(lstDetail.isDisposed()==false)
            {
               lstDetail.removeAll();
            }
         }
      } );
   }


   /**
    * Unlike print, this adds the line without the debug and trace output.
    */
   @Override
   public void report( String msg )
   {
      internalPrint(msg);
   }
}
