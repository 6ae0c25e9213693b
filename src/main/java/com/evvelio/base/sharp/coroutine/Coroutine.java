package com.evvelio.base.sharp.coroutine;

import java.util.ArrayList;
import java.util.Iterator;

import com.evvelio.base.sharp.Delegates.Action1;
import com.evvelio.base.sharp.Delegates.Func;

/**
 * A generator written as loops: a loop body yields values, which the caller then iterates.
 * The loops run when run() is called and their yields are kept in order.
 */
public class Coroutine {
	private final ArrayList<Object> yielded = new ArrayList<Object>();
	private String name;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** What a loop body gets: yields, and nested loops on the same coroutine. */
	public class Ins {
		public void yield(Object value) {
			yielded.add(value);
		}

		public Loop While(Func<Boolean> condition) {
			return Coroutine.this.While(condition);
		}

		public Loop For(Action1<Ins> init, Func<Boolean> condition, Action1<Ins> step) {
			return Coroutine.this.For(init, condition, step);
		}
	}

	public class Loop {
		private final Action1<Ins> init;
		private final Func<Boolean> condition;
		private final Action1<Ins> step;

		Loop(Action1<Ins> init, Func<Boolean> condition, Action1<Ins> step) {
			this.init = init;
			this.condition = condition;
			this.step = step;
		}

		public void run(Action1<Ins> body) {
			Ins ins = new Ins();
			if (init != null) {
				init.Invoke(ins);
			}
			while (condition.Invoke()) {
				body.Invoke(ins);
				if (step != null) {
					step.Invoke(ins);
				}
			}
		}
	}

	public Loop While(Func<Boolean> condition) {
		return new Loop(null, condition, null);
	}

	public Loop For(Action1<Ins> init, Func<Boolean> condition, Action1<Ins> step) {
		return new Loop(init, condition, step);
	}

	@SuppressWarnings("unchecked")
	public <T> Iterable<T> iterable() {
		return () -> (Iterator<T>) yielded.iterator();
	}

	public <T> Iterator<T> iterator(Class<T> type) {
		return this.<T>iterable().iterator();
	}
}
