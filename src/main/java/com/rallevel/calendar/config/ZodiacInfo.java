/*
 * Mutable descriptor of a zodiac sign with seven string attributes: sign, date range, color, lucky
 * number, compatibility, ruler and element. Every field starts null and is set only through its
 * setter, which stores the value without validation.
 */
package com.rallevel.calendar.config;

public class ZodiacInfo {

    private String sign;
    private String dateRange;
    private String color;
    /**
     * Kept as a string, so any number format the caller supplies is stored unchanged.
     */
    private String luckyNumber;
    private String compatibility;
    private String ruler;
    private String element;

    public String getLuckyNumber() {
        return luckyNumber;
    }

    public String getSign() { return sign; }

    public String getCompatibility() { return compatibility; }

    public String getRuler() { return ruler; }

    public String getElement() { return element; }

    public String getDateRange() { return dateRange; }

    public String getColor() { return color; }


    public void setLuckyNumber(String luckyNumber) {
        this.luckyNumber = luckyNumber;
    }

    public void setSign(String sign) { this.sign = sign; }

    public void setCompatibility(String compatibility) { this.compatibility = compatibility; }

    public void setRuler(String ruler) { this.ruler = ruler; }

    public void setElement(String element) { this.element = element; }

    public void setDateRange(String dateRange) { this.dateRange = dateRange; }

    public void setColor(String color) { this.color = color; }

}
