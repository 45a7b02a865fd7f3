/*
 * Holds one province for a picker: its name and a list of CityBean entries, each with a city name
 * and a list of area names. getPickerViewText gives the picker the province name as its label. The
 * city list is kept in the field city but read and written through getCityList and setCityList.
 */
package com.sd.huolient.interact;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class JsonBean implements IPickerViewData {

    private String name;
    private List<CityBean> city;

    public List<CityBean> getCityList() {
        return city;
    }
    public String getName() {
        return name;
    }
    public void setCityList(List<CityBean> cityList) {
        this.city = cityList;
    }
    public void setName(String name) {
        this.name = name;
    }

    // 显示在PickerView上面的字符串
    @Override
    public String getPickerViewText() {
        return this.name;
    }

    public static class CityBean {

        private String name;
        private List<String> area;
        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }

        public void setName(String name) {
            this.name = name;
        }
        public void setArea(List<String> area) {
            this.area = area;
        }
    }
}
