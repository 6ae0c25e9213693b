/*
 * Implements IDTSWriter by forwarding every call to an optional inner writer held in one field,
 * and doing nothing when that field is null. Each method checks the inner writer first, so with
 * one present the wrapper is transparent: arguments, return values and any exception pass through
 * unchanged. Without one, void methods return at once and value methods give a fixed neutral
 * answer: null for objects, false for most flags, an empty string for GPIO text, true for the
 * empty-queue check, and a new event delegate. No state is kept here besides that reference, so
 * every call is independent of earlier ones.
 */
package com.evvelio.base.parser.dtc;

import com.evvelio.base.SsNode;
import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.events.INotification;
import com.evvelio.base.events.INotificationEventArgs;
import com.evvelio.base.preprocessor.IncludeStatement;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.GenericDataSet;

import java.util.ArrayList;

/**
 * Callers can hold this type instead of a possibly missing writer and call it without null checks;
 * every answer then comes either from the wrapped writer or from the defaults below.
 */
class NullDTSWriter implements IDTSWriter
{
    /**
     * The wrapped writer; null means every call is a no-op. It is package visible and not final,
     * so package code may attach or swap the target after construction, and the next call uses
     * whatever is set then.
     */
    IDTSWriter that;

    /**
     * Leaves the target null, giving a writer on which saves, edits and notifications all do
     * nothing.
     */
    public NullDTSWriter()
    {
    }


    /**
     * Passing null here behaves the same as the no-argument constructor.
     */
    public NullDTSWriter(IDTSWriter that)
    {
        this.that = that;
    }


    public void setProperty(IDeviceTree tree, String propertyName, String rawData)
    {
        if (that != null)
        {
            that.setProperty(tree, propertyName, rawData);
        }
    }


    public void removeProperty(IDeviceTree tree, String propertyName)
    {
        if (that != null)
        {
            that.removeProperty(tree, propertyName);
        }
    }


    public void resetUpdateRequests()
    {
        if (that != null)
        {
            that.resetUpdateRequests();
        }
    }


    /**
     * Without a target nothing is written, and the call gives no sign that nothing was saved.
     */
    public void save()
    {
        if (that != null)
        {
            that.save();
        }
    }


    public void setStatus(IDeviceTree tree, boolean bEnabled)
    {
        if (that != null)
        {
            that.setStatus(tree, bEnabled);
        }
    }


    public void setUseTempFolder(boolean bEnable)
    {
        if (that != null)
        {
            that.setUseTempFolder(bEnable);
        }
    }

    public void dispose()
    {
        if (that != null)
        {
            that.dispose();
        }
    }


    /**
     * Returns null, not an empty dictionary, when there is no target, so callers must check before
     * iterating.
     */
    public BaseDictionary<String, String> getFlushUpdateContent()
    {
        if (that != null)
        {
            return that.getFlushUpdateContent();
        }
        return null;
    }


    public void setUnsavedFileContent(String content)
    {
        if (that != null)
        {
            that.setUnsavedFileContent(content);
        }
    }


    public void setDTSPath(String path)
    {
        if (that != null)
        {
            that.setDTSPath(path);
        }
    }


    /**
     * With no target no property is created and null comes back; the tree argument is not touched.
     */
    public com.evvelio.base.parser.dtc.IDTSProperty addProperty(IDeviceTree tree, String propertyName, String rawData)
    {
        if (that != null)
        {
            return that.addProperty(tree, propertyName, rawData);
        }
        return null;
    }


    public void deleteProperty(IDeviceTree tree, String propertyName)
    {
        if (that != null)
        {
            that.deleteProperty(tree, propertyName);
        }
    }


    /**
     * Reports false without a target, so a lookup on this writer reads as if the property were
     * absent; the overload taking values below does the same.
     */
    @Override
    public boolean hasProperty(IDeviceTree tree, String propertyName)
    {
        if (that != null)
        {
            return that.hasProperty(tree, propertyName);
        }
        return false;
    }


    @Override
    public boolean hasProperty(IDeviceTree tree, String propertyName, String[] values)
    {
        if (that != null)
        {
            return that.hasProperty(tree, propertyName, values);
        }
        return false;
    }


    public void removeNode(IDeviceTree tree)
    {
        if (that != null)
        {
            that.removeNode(tree);
        }
    }


    public void renameNode(IDeviceTree tree, String name, String label)
    {
        if (that != null)
        {
            that.renameNode(tree, name, label);
        }
    }


    /**
     * Without a target no source position counts as part of the current file.
     */
    @Override
    public boolean isInCurrentDts(ISrcPos srcpos)
    {
        if (that != null)
        {
            return that.isInCurrentDts(srcpos);
        }
        return false;
    }


    @Override
    public String getCurrentFileName()
    {
        if (that != null)
        {
            return that.getCurrentFileName();
        }
        return null;
    }


    @Override
    public IDTS getDTS()
    {
        if (that != null)
        {
            return that.getDTS();
        }
        return null;
    }


    @Override
    public void addBeforePropertyChangeHandler(INotification<INotificationEventArgs.INotificationEventArg1<GenericDataSet>> handler)
    {
        if (that != null)
        {
            that.addBeforePropertyChangeHandler(handler);
        }
    }


    @Override
    public void removeBeforePropertyChangeHandler(INotification<INotificationEventArgs.INotificationEventArg1<GenericDataSet>> handler)
    {
        if (that != null)
        {
            that.removeBeforePropertyChangeHandler(handler);
        }
    }


    @Override
    public DTSWriterContext saveContext()
    {
        if (that != null)
        {
            return that.saveContext();
        }
        return null;
    }


    @Override
    public void loadContext(DTSWriterContext ctx)
    {
        if (that != null)
        {
            that.loadContext(ctx);
        }
    }


    @Override
    public void notifyBeforeSetProperty(IDeviceTree tree, String propertyName, String rawData)
    {
        if (that != null)
        {
            that.notifyBeforeSetProperty(tree, propertyName, rawData);
        }
    }


    @Override
    public void notifyBeforeRemoveProperty(IDeviceTree tree, String propertyName)
    {
        if (that != null)
        {
            that.notifyBeforeRemoveProperty(tree, propertyName);
        }
    }


    @Override
    public void notifyBeforeAddProperty(IDeviceTree tree, String propertyName)
    {
        if (that != null)
        {
            that.notifyBeforeAddProperty(tree, propertyName);
        }
    }


    @Override
    public String getModelName()
    {
        if (that != null)
        {
            return that.getModelName();
        }
        return null;
    }


    public String getStorePath()
    {
        if (that != null)
        {
            return that.getStorePath();
        }
        return null;
    }


    /**
     * False without a target: nothing is pending to save, which matches save doing nothing.
     */
    @Override
    public boolean isDirty()
    {
        if (that != null)
        {
            return that.isDirty();
        }
        return false;
    }


    @Override
    public SsNode getDataChangeRoot()
    {
        if (that != null)
        {
            return that.getDataChangeRoot();
        }
        return null;
    }


    @Override
    public void deprecate(SsNode node)
    {
        if (that != null)
        {
            that.deprecate(node);
        }
    }


    @Override
    public void resetChangeRecord()
    {
        if (that != null)
        {
            that.resetChangeRecord();
        }
    }


    /**
     * Without a target the wrapper never reports itself expired.
     */
    @Override
    public boolean isExpired()
    {
        if (that != null)
        {
            return that.isExpired();
        }
        return false;
    }


    /**
     * Without a target a new EventDelegate is built on every call, so handlers added to one
     * returned instance are not seen through the next call and are never fired by this class.
     */
    @Override
    public EventDelegate onDataChangeDeprecated()
    {
        if (that != null)
        {
            return that.onDataChangeDeprecated();
        }
        return new EventDelegate();
    }


    @Override
    public void setIncludeStatement(IDeviceTree tree, IncludeStatement stmt, String content)
    {
        if (that != null)
        {
            that.setIncludeStatement(tree, stmt, content);
        }
    }


    public IDeviceTree createNode(IDeviceTree parent, String name, String label)
    {
        if (that != null)
        {
            return that.createNode(parent, name, label);
        }
        return null;
    }


    /**
     * Returns an empty string rather than null without a target, so the result can be concatenated
     * or written without a null check.
     */
    @Override
    public String getGpioLineNameStringToWrite(ArrayList<String> lineNamesList, Delegates.Func1<Integer, String> gpioPortNameProvider)
    {
        if (that != null)
        {
            return that.getGpioLineNameStringToWrite(lineNamesList, gpioPortNameProvider);
        }
        return "";
    }


    @Override
    public void setGpioLineName(IDeviceTree tree, ArrayList<String> lineNamesList, Delegates.Func1<Integer, String> gpioPortNameProvider)
    {
        if (that != null)
        {
            that.setGpioLineName(tree, lineNamesList, gpioPortNameProvider);
        }
    }


    /**
     * Answers true without a target: with no inner writer there are no queued update requests,
     * which fits resetUpdateRequests being a no-op.
     */
    @Override
    public boolean isUpdateRequestsEmpty()
    {
        if (that != null)
        {
            return that.isUpdateRequestsEmpty();
        }
        return true;
    }
}
