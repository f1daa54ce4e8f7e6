package unnamed;

/**
 * Asks the server for the content list of one day (yyyyMMdd, GMT) in one country.
 */
public class ListRequest {
    private final String deviceId;
    private final String date;
    private final String country;

    public ListRequest(String deviceId, String date, String country) {
        this.deviceId = deviceId;
        this.date = date;
        this.country = country;
    }
}
