/*
 * Holds a date as it arrives in JSON: the date text, a timezone name and a numeric timezone type.
 * All three are kept unparsed behind plain getters and setters, and unknown JSON keys are ignored.
 */
package com.lorbefen.chatapp.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

//"date":"2014-12-04 14:20:04.000000",
/*"timezone_type":3,
        "timezone":"Asia\/Bangkok"*/
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatAppDate {
    /**
     * Raw date text; nothing here parses or checks it.
     */
    @JsonProperty("date")
    private String dateStr;
    @JsonProperty("timezone")
    private String timezone;
    @JsonProperty("timezone_type")
    private int timezoneType;

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String date) {
        this.dateStr = date;
    }

    public int getTimezoneType() {
        return timezoneType;
    }

    public void setTimezoneType(int timezoneType) {
        this.timezoneType = timezoneType;
    }
}
