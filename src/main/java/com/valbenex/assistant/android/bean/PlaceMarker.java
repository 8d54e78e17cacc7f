/*
 * Wraps a Place as a Mapbox marker placed at the place's latitude and longitude, with a default
 * and a current drawable that selected and unSelected swap in. Equality and hash use only the map
 * position, so two markers at one coordinate are equal even for different places. Sorting puts
 * selected markers ahead of unselected ones.
 */
package com.valbenex.assistant.android.bean;

import android.graphics.drawable.Drawable;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;

public class PlaceMarker extends Marker implements Comparable<PlaceMarker> {

    private Place mPlace;
    private Drawable mDefDrawable, mCurDrawable;
    private boolean isSelected;
    private int mDay;

    public PlaceMarker(String title, String description, Place place) {
        // The position is fixed from the place passed here; setPlace later does not move the
        // marker.
        super(title, description, new LatLng(place.getLat(), place.getLng()));
        mPlace = place;
    }

    public int getDay() {
        return mDay;
    }

    public void setDay(int day) {
        mDay = day;
    }

    public void setPlace(Place place) {
        mPlace = place;
    }

    public Place getPlace() {
        return mPlace;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof PlaceMarker){
            PlaceMarker marker = (PlaceMarker)o;
            // Compares positions only; title, place, day and selection are ignored.
            return marker.getPosition().equals(getPosition());
        }else{
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Matches equals, so markers at the same position share a hash and a HashSet keeps just
        // one of them.
        return getPosition().hashCode();
    }

    public void setDefMarker(Drawable marker) {
        mDefDrawable = marker;
    }
    public void setCurMarker(Drawable marker) {
        mCurDrawable = marker;
    }

    public Drawable getDefDrawable() {
        return mDefDrawable;
    }

    public Drawable getCurDrawable() {
        return mCurDrawable;
    }

    public void selected(){
        isSelected = true;
        setMarker(mCurDrawable);
    }

    public void unSelected(){
        isSelected = false;
        setMarker(mDefDrawable);
    }

    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public int compareTo(PlaceMarker another) {
        // Selected sorts first: selected against unselected gives -1, the reverse gives 1, and two
        // markers in the same state compare equal, so a stable sort keeps their relative order.
        return isSelected == another.isSelected ?  0 : (isSelected ? -1 : 1);
    }
}
