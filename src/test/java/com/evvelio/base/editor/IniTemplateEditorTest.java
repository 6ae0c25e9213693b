/*
 * Writes a small INI file, builds a template that gives the port key of section Net a typed entry,
 * opens both in IniTemplateEditor through a dictionary with File and Template keys, edits two
 * values in the property viewer and saves. The saved text must hold each key as "key = value",
 * with the templated port ahead of ip.
 */
package com.evvelio.base.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvelio.base.CommonTemplateEntry;
import com.evvelio.base.SsNode;
import com.evvelio.base.sharp.BaseDictionary;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** An INI file edited through a template and saved back. */
public class IniTemplateEditorTest {

	@Test
	public void iniFileEditedAndSaved() throws Exception {
		File ini = File.createTempFile("net", ".ini");
		ini.deleteOnExit();
		Files.writeString(ini.toPath(), "[Net]\nip=1.2.3.4\nport=80\n");
		SsNode template = new SsNode(null, "T");
		new SsNode(template, "Net").setData("port", new CommonTemplateEntry("d16:::Port:tcp port"));

		Shell shell = EditorKit.shell();
		IniTemplateEditor editor = new IniTemplateEditor(shell, 150, 150, 0);
		shell.layout();
		BaseDictionary<String, Object> input = new BaseDictionary<>();
		input.set("File", ini.getPath());
		input.set("Template", template);
		editor.setInputFromDictionary(input);
		PropertyViewer viewer = editor.getViewer();
		// The template entry turns the Port row into a decimal cell, while ip, which the template
		// lacks, is found by its own key.
		assertTrue(EditorKit.row(viewer, "Port").getCell(1) instanceof SsCellDec);
		assertEquals(0, editor.getTokenNodes().length); // no helper rows
		EditorKit.type(viewer, EditorKit.row(viewer, "Port"), 1, "81");
		EditorKit.type(viewer, EditorKit.row(viewer, "ip"), 1, "10.0.0.1");

		// save returns the list of written files, here the single INI path.
		assertEquals("[" + ini.getPath() + "]", editor.save().toString());
		String text = Files.readString(ini.toPath());
		assertTrue(text, text.matches("(?s).*\\[Net\\]\\s+port = 81\\s+ip = 10\\.0\\.0\\.1\\s*"));
		shell.dispose();
	}
}
