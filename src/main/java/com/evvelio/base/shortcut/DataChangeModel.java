/*
 * Keeps a static, string-keyed registry of data change models. Models can be removed by key or by
 * instance identity, and the getter returns a new list of the current models.
 */
package com.evvelio.base.shortcut;

import com.evvelio.base.sharp.Dictionary;

import java.util.ArrayList;
import java.util.Map;

public class DataChangeModel {
	static Dictionary<String,IDataChangeModel> dataChangeModelRegistry = new Dictionary<>();
	public static void registerDataChangeModel(String modelKey,IDataChangeModel dataModel) {
		dataChangeModelRegistry.put(modelKey, dataModel);
	}

	public static void removeRegisteredDataChangeModel(String modelKey) {
		dataChangeModelRegistry.remove(modelKey);
	}

	/**
	 * Keys are collected first and removed afterwards, so the map is not changed while its entries
	 * are iterated. Every key mapped to this same instance is removed.
	 */
	public static void removeRegisteredDataChangeModel(IDataChangeModel model) {
		ArrayList<String> toBeRemoved = new ArrayList<>();
		for (Map.Entry<String, IDataChangeModel> entry : dataChangeModelRegistry.entrySet()) {
			if (model == entry.getValue()) {
				toBeRemoved.add(entry.getKey());
			}
		}

		toBeRemoved.forEach(key->removeRegisteredDataChangeModel(key));

	}

	public static ArrayList<IDataChangeModel> getRegisteredDataChangeModel() {
		return new ArrayList<>(dataChangeModelRegistry.values());
	}

}
