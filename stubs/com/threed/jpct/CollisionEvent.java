package com.threed.jpct;

/**
 * Stand-in for jPCT-AE's CollisionEvent (the 3D engine is not served by any registry): the object
 * a ray hit, the ids of the polygons hit (null unless the listener asks for them) and the first
 * contact point in world space.
 */
public class CollisionEvent {
    private final Object3D object;
    private final int[] polygonIds;
    private final SimpleVector firstContact;

    CollisionEvent(Object3D object, int[] polygonIds, SimpleVector firstContact) {
        this.object = object;
        this.polygonIds = polygonIds;
        this.firstContact = firstContact;
    }

    public Object3D getObject() {
        return object;
    }

    public int[] getPolygonIDs() {
        return polygonIds;
    }

    public SimpleVector getFirstContact() {
        return new SimpleVector(firstContact);
    }
}
