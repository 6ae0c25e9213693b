/*
 * Tests ReflectionHelper, which wraps an object or a Class and exposes methods and fields
 * collectors that find members by name through the class and its parents, private ones included.
 * methods.invoke chooses among overloads by the argument values given. fields reads and writes
 * through the wrapped instance.
 */
package com.evvelio.base.reflection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Calling methods and reaching fields by name, private ones and the parents' included. */
public class ReflectionHelperTest {

	static class Base {
		private int secret = 1;
		private String name = "base";

		private String hello(String who) {
			return "hello " + who;
		}

		String kind(Object o) {
			return "object";
		}
	}

	static class Child extends Base {
		private String name = "child"; // hides the parent's field of the same name

		String kind(String s) {
			return "string";
		}

		String kind(int i) {
			return "int";
		}
	}

	@Test
	public void methodsByNameWithOverloadScoring() {
		assertEquals("bc", new ReflectionHelper("abc").methods.invoke("substring", 1));
		// Given a Class, a static method is called; the ints are boxed, so max(2, 3) returns
		// Integer 3.
		assertEquals(3, new ReflectionHelper(Math.class).methods.invoke("max", 2, 3));
		ReflectionHelper child = new ReflectionHelper(new Child());
		assertEquals("hello x", child.methods.invoke("hello", "x")); // private, declared in the parent
		// With kind(String) and kind(int) in Child and kind(Object) in Base, a String picks
		// String, an Integer picks int, and a Double falls back to Object.
		assertEquals("string", child.methods.invoke("kind", "s"));
		assertEquals("int", child.methods.invoke("kind", 1));
		assertEquals("object", child.methods.invoke("kind", 1.5));
		// All three overloads are counted, including the parent's.
		assertEquals(3, child.methods.getMethodCount("kind"));
		assertEquals(0, child.methods.getMethodCount("none"));
		assertEquals(4, new ReflectionHelper(new StringBuilder("abcd")).methods.invoke("length"));
	}

	@Test
	public void fieldsOfTheClassAndItsParents() {
		Child target = new Child();
		FieldCollector fields = new ReflectionHelper(target).fields;
		assertTrue(fields.containsField("secret"));
		assertFalse(fields.containsField("none"));
		// Where a field is hidden, the child's name field is the one read.
		assertEquals("child", fields.get("name"));
		assertEquals(1, fields.get("secret"));
		fields.set("secret", 5);
		// set writes into the wrapped object itself, here the parent's private field.
		assertEquals(5, ((Base) target).secret);
		assertEquals(5, fields.fields.get("secret").getInt());
		assertFalse(fields.fields.get("secret").isPublic());
	}

	/**
	 * pick(String, Integer) matches a first String argument more closely, but a second argument
	 * that does not fit rules it out.
	 */
	static class Pair {
		String pick(String a, Integer b) {
			return "integer";
		}

		String pick(CharSequence a, CharSequence b) {
			return "chars";
		}
	}

	@Test
	public void overloadWithALaterMismatchIsNotChosen() {
		ReflectionHelper pair = new ReflectionHelper(new Pair());
		assertEquals("chars", pair.methods.invoke("pick", "x", "y"));
		// null fits either second parameter, so the closer match for "x", String, decides the
		// choice.
		assertEquals("integer", pair.methods.invoke("pick", "x", null));
	}
}
