/*
 * Orders items so that each item comes before every item it depends on. It builds a reverse map
 * from each node to the items that depend on it, then repeatedly emits nodes that no remaining
 * item depends on. topologySort adapts a single-dependency provider to topologySortMulti, which
 * holds the whole algorithm. Dependencies that are not among the given items also get entries and
 * appear in the result. Nodes that a cycle keeps from ever reaching zero dependents are appended
 * at the end.
 */
package com.evvelio.base.algorithms;

import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.BaseLinkedList;
import com.evvelio.base.sharp.BaseLinkedListNode;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.Dictionary;
import com.evvelio.base.sharp.SequentialDictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Methods for sorting a spars tree with ancestors and offsprings
 */
public class TopologySort {
	
	/**
	 * perform topologySort on items by given dependencyProvider, each item appears before the item it depends on
	 */
    public static <T1> BaseLinkedList<T1> topologySort(Iterable<T1> items, Delegates.Func1<T1,T1> dependencyProvider) {
        // Wraps the one dependency in a list; a null dependency becomes a null element, which
        // topologySortMulti skips.
        return topologySortMulti(items, (/*in*/T1 x)-> {
            ArrayList<T1> arr = new ArrayList<T1>();
            arr.add(dependencyProvider.Invoke(x));
            return arr;
        });
    }

    /**
	 * perform topologySort on items by given dependencyProvider, each item appears before the items it depends on;
	 * items left over by cycles are appended at the end
     */
    @SuppressWarnings("null")
	public static <T1> BaseLinkedList<T1> topologySortMulti(Iterable<T1> items, Delegates.Func1<T1,Iterable<T1>> dependencyProvider){
        BaseLinkedList<T1> ret = new BaseLinkedList<>();

        // Maps each node to the set of items that still depend on it; a node can be emitted once
        // its set is empty. Keys keep first-insertion order, which later breaks ties.
        SequentialDictionary<T1,SequentialDictionary<T1,T1>> dependencyMap = new SequentialDictionary<T1,SequentialDictionary<T1,T1>>().dropCallbacks();

        for(T1 item : items){
            for(T1 t : dependencyProvider.Invoke(item)){
            	if(t==null) continue;
                SequentialDictionary<T1,T1> links = null;
                if(dependencyMap.ContainsKey(t)) {
                    links = dependencyMap.get(t);
                } else {
                    links = new SequentialDictionary<T1, T1>();
                    dependencyMap.set(t, links);
                }
                links.set(item, item);
            }

            SequentialDictionary<T1,T1> mylinks = null;
            // Gives every item an entry even when nothing depends on it, so the later get calls
            // always find it.
            if(!dependencyMap.ContainsKey(item)) {
                mylinks = new SequentialDictionary<>();
                dependencyMap.set(item, mylinks);
            }
        }

        Vector<T1> itemVector = Delegates.forall(dependencyMap.getSequentialKey()).toVector();
        BaseDictionary<T1, Integer> orderIndex = new BaseDictionary<>();
        for(T1 t : itemVector){
            orderIndex.set(t, orderIndex.size());
        }

        // Puts nodes with the fewest dependents first, ties kept in first-seen order; e.g. with A
        // depending on B, keys were inserted B then A, counts are B=1 and A=0, so the list becomes
        // A, B.
        itemVector.sort((a,b)->{
            int res = Integer.compare(dependencyMap.get(a).Count.get(), dependencyMap.get(b).Count.get());
            if(res == 0) {
                res = Integer.compare(orderIndex.get(a), orderIndex.get(b));
            }
            return res;
        });

        int N = itemVector.size();
        BaseLinkedList<T1> itemList = Delegates.tolist(itemVector);
        itemVector.clear();
        // Each pass walks the list once and emits every node whose dependent set is empty; N
        // passes suffice unless a cycle stalls progress, and the loop stops early once the list
        // empties.
        for(int i =0; i < N && !itemList.IsEmpty.get(); ++i){
            BaseLinkedListNode<T1> node = itemList.First.get();
            while(node != null){

                // Taken before Remove so the walk can continue after this node is unlinked.
                BaseLinkedListNode<T1> nextNode = node.Next;
                T1 item = node.Value;

                if(dependencyMap.get(item).Count.get() == 0){
                    ret.AddLast(item);
                    node.Remove();
                    // Calls the provider again, so it must return the same dependencies as in the
                    // first loop; removing this item from each target's set can free a target
                    // later in the same pass, as with B in the example above.
                    for(T1 target : dependencyProvider.Invoke(item)){
                    	if(target==null) continue;
                        Dictionary<T1, T1> links = dependencyMap.get(target);
                        links.Remove(item);
                    }
                }

                node = nextNode;
            }
        }

        // Items still left sit on or behind a cycle; they are appended in their sorted order.
        if(!itemList.IsEmpty.get()) {
            for(T1 item: itemList) {
                ret.AddLast(item);
            }
        }

        itemList.dispose();
        dependencyMap.dispose();

        return ret;
    }
}
