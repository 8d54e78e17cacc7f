/*
 * Groups preparation tasks for a period given by start and end time strings into five categories:
 * ticket, event, visa, house and traffic. Each category is a TaskEntity holding a title and a list
 * of PrepareTask items. Any category left unset stays null, so callers check each one before
 * reading its items.
 */
package com.valbenex.assistant.android.bean;

import java.util.ArrayList;

public class Tasks {

    private String start_time;
    private String end_time;
    private TaskEntity ticket;
    private TaskEntity event;
    private TaskEntity visa;
    private TaskEntity house;
    private TaskEntity traffic;

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public TaskEntity getTicket() {
        return ticket;
    }

    public void setTicket(TaskEntity ticket) {
        this.ticket = ticket;
    }

    public TaskEntity getEvent() {
        return event;
    }

    public void setEvent(TaskEntity event) {
        this.event = event;
    }

    public TaskEntity getVisa() {
        return visa;
    }

    public void setVisa(TaskEntity visa) {
        this.visa = visa;
    }

    public TaskEntity getHouse() {
        return house;
    }

    public void setHouse(TaskEntity house) {
        this.house = house;
    }

    public TaskEntity getTraffic() {
        return traffic;
    }

    public void setTraffic(TaskEntity traffic) {
        this.traffic = traffic;
    }

    /**
     * Static nested, so it can be created without a Tasks instance; getItems returns the same
     * ArrayList that was passed to setItems.
     */
    public static class TaskEntity {
        private String title;
        private ArrayList<PrepareTask> items;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public ArrayList<PrepareTask> getItems() {
            return items;
        }

        public void setItems(ArrayList<PrepareTask> items) {
            this.items = items;
        }
    }
}
