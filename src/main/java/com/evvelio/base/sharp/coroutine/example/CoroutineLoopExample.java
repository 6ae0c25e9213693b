/*
 * Builds an integer sequence from three nested coroutine For loops: i steps by 1000 while below
 * 1000000, j by 100 while below 10000, and k by 10 while below 100. Each innermost pass yields i +
 * j + k, so i=2000, j=300, k=40 yields 2340.
 */
package com.evvelio.base.sharp.coroutine.example;

import com.evvelio.base.events.Var;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.coroutine.Coroutine;

public class CoroutineLoopExample {
	/**
	 * 该方法的作用是构造一个迭代器, 通过三层嵌套的协程循环输出 i + j + k 的组合值
	 * 
	 * @return
	 */
	public static Delegates.IterableEx<Integer> integerCreator() {
		Coroutine cor = new Coroutine();
		// 函数的三个块,前两个是变量初始化,和变量终止的判定 ,第三个是变量自增
		Var<Integer> i = new Var<Integer>();

		cor.For(ins -> i.set(0), () -> i.get() < 1000000, ins -> i.set(i.get() + 1000)).run(ins -> {
			Var<Integer> j = new Var<Integer>();
			ins.For(ins2 -> j.set(0), () -> j.get() < 10000, ins2 -> j.set(j.get() + 100)).run(ins2 -> {
				Var<Integer> k = new Var<Integer>();
				ins2.For(ins3 -> k.set(0), () -> k.get() < 100, ins3 -> k.set(k.get() + 10)).run(ins3 -> {
					// 获取i,j,k,并进行组合后输出
					int vali = i.get();
					int valj = j.get();
					int valk = k.get();
					ins3.yield(vali + valj + valk);
				});
			});
		});

		// The yielded values are reached only through the coroutine's iterator, which is wrapped
		// as the returned iterable.
		return Delegates.forall(cor.iterator(Integer.class));
	}
}
