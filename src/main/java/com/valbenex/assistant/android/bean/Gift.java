/*
 * Describes one won gift: the Tour it came from, the display text of its delivery state, and the
 * carrier and tracking number of its shipment.
 */
package com.valbenex.assistant.android.bean;

/**
 * A gift the user has won; state is the display text of its delivery state.
 */
public class Gift {

    private Tour tour;
    private String state;
    /**
     * Carrier and tracking number of the shipment, both plain strings; nothing here checks that
     * they are set.
     */
    private String express_provider;
    private String express_number;

    public Tour getTour() {
        return tour;
    }

    public void setTour(Tour tour) {
        this.tour = tour;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getExpress_provider() {
        return express_provider;
    }

    public void setExpress_provider(String express_provider) {
        this.express_provider = express_provider;
    }

    public String getExpress_number() {
        return express_number;
    }

    public void setExpress_number(String express_number) {
        this.express_number = express_number;
    }
}
