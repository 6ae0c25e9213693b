/*
 * Declares a layer of entities owned by one scene: entities can be added at the front or back,
 * placed after another entity, removed one at a time or cleared, and queried for the clickable
 * ones.
 */
package com.evvelio.base.graphics.engine;

import com.evvelio.base.graphics.engine.controls.BaseEntity;
import com.evvelio.base.graphics.engine.controls.DraggableTarget;
import com.evvelio.base.sharp.LinkedList;

public interface IObjectLayer {
	public long getId();

	public IBaseEngineScene getBelongScene();

	public void clear();

	public <T extends DraggableTarget> void removeObject(BaseEntity<T> entity);

	public <T extends DraggableTarget> void moveObjectAfter(BaseEntity<T> refer, BaseEntity<T> entity);

	public <T extends DraggableTarget> void addObject(BaseEntity<T> entity);

	public <T extends DraggableTarget> void addObject(BaseEntity<T> entity, boolean first);

	@SuppressWarnings("unchecked")
	public <T extends DraggableTarget> LinkedList<BaseEntity<T>> getClickableObjects();

}
