package com.evvelio.base.library;

import com.evvelio.base.Def;
import com.evvelio.base.Message;
import com.evvelio.base.SsNode;
import com.evvelio.base.Tracer;
import com.evvelio.base.Util;
import com.evvelio.base.UtilFile;
import com.evvelio.base.library.ini.ExtendedIni;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.KeyValuePair;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ini4j.Config;
import org.ini4j.InvalidFileFormatException;
import org.ini4j.Profile;

public class SuperIni
{

	public static Object open(String iniPath)
	{
		return open(iniPath,null);
	}
	
	public static Object open(String iniPath,String globalSecName)
	{

		ExtendedIni ini;
		
		// load ini
		try
		{
			
			ini = new ExtendedIni();
			// get config
			if(globalSecName!=null)
			{
				Config config = ini.getConfig();
				config.setGlobalSection(true);
				if(globalSecName!=null)
					config.setGlobalSectionName(globalSecName);
			}
			
			ini.load(new File(iniPath));
			
		}
		catch (InvalidFileFormatException e)
		{
			Tracer.D(e);
			return Message.SsIni_inv_format;
		}
		catch (IOException e)
		{
			Tracer.D(e);
			return Message.SsIni_open_err;
		}

		// create holder data model
		SsNode dataModel = new SsNode(null, "DUMMY");
		dataModel.enableSort(false);

		for (String sectionName : ini.keySet())
		{
			Profile.Section section = ini.get(sectionName);

			SsNode node = new SsNode(dataModel, sectionName);
			for (Map.Entry<String, String> entry : section.entrySet())
			{
				String value = entry.getValue();
				if (value == null)
				{
					// only null option. do not add it to model
					continue;
				}

				// check if value has trailing comment
				Matcher commentMatcher = PATTERN_TRAILING_COMMENT.matcher(value);
				if (commentMatcher.find())
				{
					String comment = commentMatcher.group();
					int index = value.indexOf(comment);
					value = value.substring(0, index).trim();
				}

				node.setData(entry.getKey(), value);
			}
		}

		return dataModel;
	}

	
	public static String save(SsNode dataNode, String iniPath,String hiddenCommand)
	{
		return save(dataNode,iniPath,hiddenCommand,null);
	}
	public static String save(SsNode dataNode, String iniPath,String hiddenCommand,String globalSecName)
	{
		return save(dataNode,iniPath,hiddenCommand,globalSecName,false,null);
	}
	
	public static String save(SsNode dataNode, String iniPath,String hiddenCommand,String globalSecName,
				boolean multiOption,Delegates.Func1<String,String> valueConversion)
	{
		return save(dataNode,iniPath,hiddenCommand,globalSecName,multiOption,valueConversion,false);
	}

	public static String save(SsNode dataNode, String iniPath,String hiddenCommand,String globalSecName,
			boolean multiOption,Delegates.Func1<String,String> valueConversion,boolean createBackupFile)
	{
		
		// get final output content
		KeyValuePair<String, String> result = getOutputContent(dataNode, iniPath,hiddenCommand,globalSecName,multiOption,valueConversion);
		
		// check
		if (result.getKey() == null)
		{
			// check if need to reserve original first
			if (createBackupFile)
			{
				UtilFile.createBackupFile(iniPath);
			}

			// write to file
			String fileContent = result.getValue();
			if(!UtilFile.fileWriteFromBytes(iniPath, fileContent.getBytes()))
			{
				return Message.SsIni_io_err;
			}
			
			// success
			return null;
		}
		else
		{
			return result.getKey();
		}
	}
	

	public static String getIniOutput(SsNode dataNode, String iniPath,String hiddenCommand,String globalSecName)
	{
		return getIniOutput(dataNode,iniPath,hiddenCommand,globalSecName,false,null);
	}

	public static String getIniOutput(SsNode dataNode, String iniPath,
						String hiddenCommand,String globalSecName,
						boolean multiOption,Delegates.Func1<String,String> valueConversion)
	{
		
		// get final output content
		KeyValuePair<String, String> result = getOutputContent(dataNode, iniPath,
							hiddenCommand,globalSecName,multiOption,valueConversion);
		// check
		if (result.getKey() == null)
		{
			// success
			return result.getValue();
		}
		else
		{
			// failed
			Tracer.D(result.getKey());
			return null;
		}
		
	}
	
	
	private static final Pattern PATTERN_TRAILING_COMMENT = Pattern.compile("#.*$|;.*$");
	private static KeyValuePair<String, String> getOutputContent(SsNode dataNode, String iniPath,
																String hiddenCommand,
																String globalSecName,
																boolean multiOption,Delegates.Func1<String,String> valueConversion)
	{
		ExtendedIni ini = null;
		
		// load ini
		try
		{
			ini = new ExtendedIni();
			
			// get config
			Config config = ini.getConfig();
			
			if(globalSecName!=null)
			{
				config.setGlobalSection(true);
				if(globalSecName!=null)
					config.setGlobalSectionName(globalSecName);
			}
			
			// multi option support
			config.setMultiOption(multiOption);
			
			// load file
			if(UtilFile.fileExist(iniPath))
				ini.load(new File(iniPath));
		}
		catch (InvalidFileFormatException e)
		{
			Tracer.D(e);
			return KeyValuePair.newInstance(Message.SsIni_inv_format, null);			
		}
		catch (IOException e)
		{
			Tracer.D(e);	
			return KeyValuePair.newInstance(Message.SsIni_open_err, null);			
		}

		for(SsNode node : dataNode.getChildrenList())
		{
			addNodeToIni(node, ini, valueConversion);
		}
		if(dataNode.hasChildren()==false)
		{
			addNodeToIni(dataNode, ini, valueConversion);			
		}
		
		// generate target output
		String commentHead = "; ";
		StringWriter writer = new StringWriter();
		String result = null;
		try
		{
			// create output
			ini.store(writer);
			StringBuffer buffer = writer.getBuffer();

			// hidden cmd
			if (hiddenCommand != null)
			{
				buffer.insert(0, "\n");
				buffer.insert(0, commentHead + Def.OS_LINEFEED);
				buffer.insert(0, commentHead + hiddenCommand + Def.OS_LINEFEED);
				buffer.insert(0, commentHead + Def.OS_LINEFEED);
				buffer.insert(0, commentHead + "DO NOT EDIT!!! This file is automatically generated" + Def.OS_LINEFEED);
				buffer.insert(0, commentHead + Def.OS_LINEFEED);
			}

			result = buffer.toString();

		}
		catch (IOException e)
		{
			return KeyValuePair.newInstance(Message.SsIni_io_err, null);
		}

		return KeyValuePair.newInstance(null, result);
	}

	private static void addNodeToIni(SsNode node, ExtendedIni ini, Delegates.Func1<String,String> valueConversion)
	{
		String sectionName = node.getName();
		boolean multiOption = ini.getConfig().isMultiOption();

		for (String optionName : node.getDataKeys())
		{
			// verify new value
			String newValue = node.getDataStringAuto(optionName);
			if (newValue == null || newValue.isEmpty())
			{
				continue;
			}
			
			if(valueConversion!=null)
				newValue=valueConversion.Invoke(newValue);

			// check if original option has trailing comment.
			// if yes, then keep this part and just modify option value for this time.
			String oldValue = ini.get(sectionName, optionName);
			if (! Util.CString.IsNullOrEmpty(oldValue) && !multiOption)
			{
				Matcher commentMatcher = PATTERN_TRAILING_COMMENT.matcher(oldValue);
				if (commentMatcher.find()) //contains comments
				{
					String comment = commentMatcher.group();
					int index = oldValue.indexOf(comment);
					String replaced = oldValue.substring(0, index).trim();

					// trim comment and keep original style
					newValue = oldValue.replaceFirst(Pattern.quote(replaced), Matcher.quoteReplacement(newValue));
				}
			}
			
			// update to ini object
			ini.add(sectionName, optionName, newValue);
		}
	}
	

	
}
