/*
 * Plain mutable tuples of two to five items with public fields. Each larger tuple extends the next
 * smaller one, so a Tuple4 can be passed where a Tuple2 or Tuple3 is expected, with its extra
 * items ignored there.
 */
package com.evvelio.base.sharp;

public final class Tuples {
	private Tuples() {
	}

	public static class Tuple2<A, B> {
		public A item1;
		public B item2;

		public Tuple2() {
		}

		public Tuple2(A item1, B item2) {
			this.item1 = item1;
			this.item2 = item2;
		}
	}

	public static class Tuple3<A, B, C> extends Tuple2<A, B> {
		public C item3;

		public Tuple3() {
		}

		public Tuple3(A item1, B item2, C item3) {
			super(item1, item2);
			this.item3 = item3;
		}
	}

	public static class Tuple4<A, B, C, D> extends Tuple3<A, B, C> {
		public D item4;

		public Tuple4() {
		}

		public Tuple4(A item1, B item2, C item3, D item4) {
			super(item1, item2, item3);
			this.item4 = item4;
		}
	}

	public static class Tuple5<A, B, C, D, E> extends Tuple4<A, B, C, D> {
		public E item5;

		public Tuple5() {
		}

		public Tuple5(A item1, B item2, C item3, D item4, E item5) {
			super(item1, item2, item3, item4);
			this.item5 = item5;
		}
	}

	/**
	 * Only the two-item form has a factory; larger tuples are built with their constructors.
	 */
	public static <A, B> Tuple2<A, B> tuple(A item1, B item2) {
		return new Tuple2<A, B>(item1, item2);
	}
}
