package com.evvelio.base.reflection;

import com.evvelio.base.sharp.KeyValuePair;
import com.evvelio.base.sharp.SequentialDictionary;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Collects and provides accessing facility to junction of methods that from parent and
 * itself.
 *
 */
public class MethodCollector {
    /**
     * The methods set.
     */
    public SequentialDictionary<String, Vector<MethodWrapper>> methods;

    /**
     * Collect the methods from parent class and itself.
     * 
     * @param targetObject The target object.
     * @param clz The class. 
     */
    private void Collect(Object targetObject, Class clz) {
	if (clz == null) {
	    return;
	}
	// Declared methods, private ones included, go in before getMethods adds the inherited public
	// ones. So the starting class's own methods take the lowest indices under their name.
	for (Method m : clz.getDeclaredMethods()) {
	    String name = m.getName();
	    Vector<MethodWrapper> wrappers = null;
	    if (this.methods.containsKey(name)) {
		wrappers = this.methods.get(name);
	    } else {
		wrappers = new Vector<>();
		this.methods.put(name, wrappers);
	    }
	    // Method.equals includes the declaring class, so an override and the method it overrides
	    // stay as separate entries.
	    if (!containsMethod(wrappers, m)) {
		wrappers.add(new MethodWrapper(targetObject, m));
	    }
	}
	for (Method m : clz.getMethods()) {
	    String name = m.getName();
	    Vector<MethodWrapper> wrappers = null;
	    if (this.methods.containsKey(name)) {
		wrappers = this.methods.get(name);
	    } else {
		wrappers = new Vector<>();
		this.methods.put(name, wrappers);
	    }
	    if (!containsMethod(wrappers, m)) {
		wrappers.add(new MethodWrapper(targetObject, m));
	    }
	}
	// Recursion ends where getSuperclass returns null, as for Object and interfaces.
	if (clz.getSuperclass() != null) {
	    Collect(targetObject, clz.getSuperclass());
	}
    }

    private static boolean containsMethod(Vector<MethodWrapper> wrappers, Method m) {
	for (MethodWrapper w : wrappers) {
	    if (w.method.equals(m)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Construct an instance of {@link MethodCollector}.
     * 
     * @param targetObject The target object.
     * @param clz The reference Class.
     */
    public MethodCollector(Object targetObject, Class clz) {
	super();
	this.methods = new SequentialDictionary<String, Vector<MethodWrapper>>().dropCallbacks();
	Collect(targetObject, clz);
    }

    /**
     * Get the count of overloaded methods which name is specific.
     * 
     * @param name The name.
     * @return The number of overloaded methods.
     */
    public int getMethodCount(String name) {
	if (!this.methods.containsKey(name)) {
	    return 0;
	}
	return this.methods.get(name).size();
    }

    /**
     * Invoke specific overloaded method.
     * 
     * @param name The method name.
     * @param index The overloaded method index.
     * @param args The arguments. 
     * @return The return value.
     */
    public Object invokeVersion(String name, int index, Object... args) {
	if (!this.methods.containsKey(name)) {
	    return null;
	}
	// An unknown name gives null, but an out-of-range index throws.
	this.methods.get(name).get(index).method.setAccessible(true);
	return this.methods.get(name).get(index).invoke(args);
    }

    /**
     * Invoke method.
     * 
     * @param name The method name.
     * @param args The arguments.
     * @return The return value.
     */
    public Object invoke(String name, Object... args) {
	MethodWrapper cons = null;
	if (args != null && args.length > 0) {
	    Class[] argTypes = new Class[args.length];
	    for (int i = 0; i < args.length; i++) {
		boolean hasTYPE = false;
		if (args[i] != null) {

		    // Wrapper types expose their primitive class through a static TYPE field
		    try {
			// Classes without a public TYPE field throw here. That is ignored, and the argument
			// keeps its own class.
			Field field = args[i].getClass().getField("TYPE");
			if (field != null) {
			    argTypes[i] = (Class) field.get(null);
			    hasTYPE = true;
			}
		    } catch (Exception e) {

		    }

		    if (!hasTYPE) {
			argTypes[i] = args[i].getClass();
		    }
		}
	    }
	    KeyValuePair<Double, MethodWrapper> maxVal = null;
	    for (MethodWrapper con : this.methods.get(name)) {		
		Class[] parmTypes = con.method.getParameterTypes();
		if (parmTypes.length != argTypes.length) {
		    continue;
		}
		// Exact type matches weigh 100, assignable ones 1; scoring stops at the first mismatch
		double score = 0;
		for (int i = 0; i < parmTypes.length; i++) {
		    Class tp = parmTypes[i];
		    if (tp.equals(argTypes[i])) {
			score += 100;
		    } else if (tp.isInstance(args[i])) {
			score++;
		    } else {
			// A null argument ends scoring without penalty. E.g. (String, Object) with ("a", null)
			// scores 100 and is kept, but a single null argument scores 0 and is dropped.
			if (args[i] != null) {
			    score = -1;
			}
			break;
		    }
		}
		// A candidate is kept when its score reaches the parameter count. An all-assignable match
		// (1 each) does, -1 never does, and ties keep the earlier overload.
		if (score >= parmTypes.length) {
		    final KeyValuePair<Double, MethodWrapper> kv = KeyValuePair.pair(score, con);
		    if (maxVal == null) {
			maxVal = kv;
		    } else {
			if (kv.Key > maxVal.Key) {
			    maxVal = kv;
			}
		    }
		}
	    }
	    if (maxVal != null) {
		cons = maxVal.Value;
	    } else {
		// With no acceptable candidate, the first overload is called regardless of arity.
		cons = this.methods.get(name).get(0);
	    }
	} else {
	    // Without arguments the first zero-parameter overload is taken. If there is none, overload
	    // 0 is tried.
	    for (MethodWrapper con : this.methods.get(name)) {
		Class[] parmTypes = con.method.getParameterTypes();
		if (parmTypes.length == 0) {
		    cons = con;
		    break;
		}
	    }
	}
	if (cons != null) {
	    cons.method.setAccessible(true);
	    return cons.invoke(args);
	} else {
	    return invokeVersion(name, 0, args);
	}
    }
}
