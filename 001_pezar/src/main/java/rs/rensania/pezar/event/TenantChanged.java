/*
 * Holds a resident id and a year, plus one flag for each that records whether it was assigned
 * through its setter. The two-argument constructor sets both values without raising either flag.
 * An optional oldValue refers to another instance of the same type, stored and returned exactly as
 * given.
 */
package rs.rensania.pezar.event;

public class TenantChanged {
    private String residentId;
    private String year;

    private boolean residentChanged;
    private boolean yearChanged;

    private TenantChanged oldValue;

    public TenantChanged(){}

    public TenantChanged(String residentId, String year){
        this.residentId = residentId;
        this.year = year;
    }

    public String getResidentId() {
        return residentId;
    }

    public void setResidentId(String residentId) {
        this.residentId = residentId;
        // Any call raises the flag, even one that assigns the same value again, and no method ever
        // clears it.
        this.residentChanged = true;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
        this.yearChanged = true;
    }

    public boolean isResidentChanged() {
        return residentChanged;
    }

    public boolean isYearChanged() {
        return yearChanged;
    }

    public TenantChanged getOldValue() {
        return oldValue;
    }

    public void setOldValue(TenantChanged oldValue) {
        this.oldValue = oldValue;
    }

    @Override
    public String toString() {
        return new StringBuilder("Tenant [")
                .append("residentId=").append(residentId).append(", year=").append(year)
                .append("]").toString();
    }
}
