/*
 * Shows a bottom popup with three linked wheels for picking a province, a city and a county from
 * the lists CityUtils provides. When the confirm button is pressed, it reports the three chosen
 * names to a listener. The province, city and county indices are the shared state. setSelected
 * fills all three adapters from the given names, and the wheel listeners refill the lower wheels
 * whenever a higher one moves. The listener fields are initialized before the constructor body
 * runs, so the constructor's call to setSelected can already detach and attach them.
 */
package com.valbenex.assistant.android.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.adapter.AddressAdapter;
import com.valbenex.assistant.android.utils.CityUtils;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class PlacePopupWindow {

    /**
     * Receives the names at the three stored indices, read from the adapters at confirm time.
     */
    public interface OnSelectChangeListener {
        void onChange(String province, String city, String county);
    }

    private Context mContext;
    private PopupWindow mPopupWindow;
    private WheelView province;
    private WheelView city;
    private WheelView county;

    private AddressAdapter mProvinceAdapter;
    private AddressAdapter mCityAdapter;
    private AddressAdapter mCountyAdapter;
    /**
     * Indices into the current province, city and county lists; each wheel listener writes its own
     * index and resets the ones below it to 0.
     */
    private int provinceIndex;
    private int cityIndex;
    private int countyIndex;

    private View mConfirm;
    private OnSelectChangeListener mListener;

    public PlacePopupWindow(Context context) {
        this.mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_address_picker, null);
        province = (WheelView) view.findViewById(R.id.provinces);
        city = (WheelView) view.findViewById(R.id.citys);
        county = (WheelView) view.findViewById(R.id.countys);
        mConfirm = view.findViewById(R.id.confirm_button);

        mProvinceAdapter = new AddressAdapter(mContext);
        mCityAdapter = new AddressAdapter(mContext);
        mCountyAdapter = new AddressAdapter(mContext);

        // Dismisses first, then reports, so the listener runs with the popup already closed.
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                triggerSelectChangeListener();
            }
        });
        province.setViewAdapter(mProvinceAdapter);
        city.setViewAdapter(mCityAdapter);
        county.setViewAdapter(mCountyAdapter);

        // With null names no equals test matches, so all three wheels start on index 0: the first
        // province, its first city and that city's first county.
        setSelected(null, null, null);

        // The last argument makes the popup focusable; it spans the full width and takes the
        // height of its content.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setAnimationStyle(R.style.custom_dialog_anim);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }


    public void setSelectChangeListener(OnSelectChangeListener listener) {
        mListener = listener;
    }

    /**
     * A name that matches nothing, including null, falls back to index 0, and each lower lookup
     * uses the index already found above it. For example, an unknown province with a valid city
     * name still searches only the first province's cities.
     */
    public void setSelected(String province, String city, String county) {
        provinceIndex = 0;
        cityIndex = 0;
        countyIndex = 0;

        // The listeners come off while the wheels are repositioned, so setCurrentItem cannot fire
        // the cascading refills and overwrite the indices just computed; they are put back at the
        // end.
        this.province.removeChangingListener(provinceListener);
        this.city.removeChangingListener(cityListener);
        this.county.removeChangingListener(countyListener);

        for (int i = 0; i < CityUtils.getInstance().getAllProvince().size(); i++) {
            if (CityUtils.getInstance().getAllProvince().get(i).equals(province)) {
                provinceIndex = i;
                break;
            }
        }
        // Lists are fetched by index, not by name, so a city is only found inside the province
        // that matched.
        List<String> citys = CityUtils.getInstance().getCity(provinceIndex);
        for (int i = 0; i < citys.size(); i++) {
            if (citys.get(i).equals(city)) {
                cityIndex = i;
                break;
            }
        }
        List<String> countys = CityUtils.getInstance().getCounty(provinceIndex, cityIndex);
        for (int i = 0; i < countys.size(); i++) {
            if (countys.get(i).equals(county)) {
                countyIndex = i;
                break;
            }
        }

        mProvinceAdapter.clear();
        mProvinceAdapter.addAll(CityUtils.getInstance().getAllProvince());
        this.province.setCurrentItem(provinceIndex);
        mCityAdapter.clear();
        mCityAdapter.addAll(citys);
        this.city.setCurrentItem(cityIndex);
        mCountyAdapter.clear();
        mCountyAdapter.addAll(countys);
        this.county.setCurrentItem(countyIndex);

        this.province.addChangingListener(provinceListener);
        this.city.addChangingListener(cityListener);
        this.county.addChangingListener(countyListener);
    }

    private void triggerSelectChangeListener() {
        if (mListener != null) {
            mListener.onChange(mProvinceAdapter.getValue(provinceIndex),
                    mCityAdapter.getValue(cityIndex),
                    mCountyAdapter.getValue(countyIndex));
        }
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (mPopupWindow != null) {
            mPopupWindow.showAtLocation(parent, gravity, x, y);
        }
    }

    /**
     * A province change reloads the city list for the new province and the county list for that
     * province's first city, and moves both wheels to the top.
     */
    private OnWheelChangedListener provinceListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheelView, int oldValue, int newValue) {
            provinceIndex = newValue;
            // Reset here directly so the county lookup below uses the first city without depending
            // on any callback from the city wheel.
            cityIndex = 0;
            countyIndex = 0;

            mCityAdapter.clear();
            mCityAdapter.addAll(CityUtils.getInstance().getCity(provinceIndex));
            city.setCurrentItem(0);

            mCountyAdapter.clear();
            mCountyAdapter.addAll(CityUtils.getInstance().getCounty(provinceIndex, cityIndex));
            county.setCurrentItem(0);
        }
    };

    /**
     * Uses the stored province index, so the county list always belongs to the province currently
     * shown.
     */
    private OnWheelChangedListener cityListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheelView, int oldValue, int newValue) {
            cityIndex = newValue;
            countyIndex = 0;

            mCountyAdapter.clear();
            mCountyAdapter.addAll(CityUtils.getInstance().getCounty(provinceIndex, cityIndex));
            county.setCurrentItem(0);
        }
    };

    /**
     * The county wheel is the last one, so nothing below it needs refilling.
     */
    private OnWheelChangedListener countyListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheelView, int oldValue, int newValue) {
            countyIndex = newValue;
        }
    };
}
