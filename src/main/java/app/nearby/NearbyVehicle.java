/*
 * Turns a vehicle record into display fields and converts its time text into milliseconds. Text
 * containing "min" is read as whole minutes, text containing ":" as minutes and seconds, and text
 * that fails to parse leaves the duration at zero.
 */
package app.nearby;

import com.taltaro.cityss.lineasjson.obtenervehiculoscercanos.OvcVehiculo;

public class NearbyVehicle {

    public String vehicleId;
    public String displayName;
    public final String timeText;
    public Long durationMillis;
    public boolean synced;
    public String brand;
    public String model;

    public NearbyVehicle() {
        displayName = "";
        vehicleId = "";
        timeText = "";
        durationMillis = 0L;
        synced = true;
        brand = "";
    }

    /**
     * Any field whose source value is null keeps the Java default, so the strings stay null and
     * synced stays false.
     */
    public NearbyVehicle(OvcVehiculo vehicle) {
        if(vehicle.getIdVehiculo() != null) vehicleId = vehicle.getIdVehiculo().toString();
        if(vehicle.getSync() != null) synced = vehicle.getSync().toString().equals("1");
        if(vehicle.getComercial() != null) brand = vehicle.getComercial();
        if(brand != null && vehicle.getNombreLinea() != null)
            displayName = String.format("%s %s",brand,vehicle.getNombreLinea());
        if(vehicle.getComercial() != null) model = vehicle.getComercial();

        durationMillis = 0L;
        timeText = vehicle.getTiempo();
        // Null or empty time text returns early, with durationMillis already set to zero.
        if(timeText == null || timeText.isEmpty()) return;
        try {
            if (timeText.contains("min")) {
                String minString = timeText.split("min")[0];
                // For example, "5min" gives 5 × 60000 = 300000.
                durationMillis = Long.parseLong(minString) * 60_000L;
            } else if(timeText.contains(":")) {

                // "mm:ss" with leading zeros stripped from each part
                String[] spl = timeText.split(":");
                // The lookahead keeps a lone zero, so "00" becomes "0" rather than an empty
                // string.
                String mm = spl[0].replaceFirst("^0+(?!$)", "");
                String ss = spl[1].replaceFirst("^0+(?!$)", "");

                // For example, "02:30" gives (2 × 60 + 30) × 1000 = 150000.
                durationMillis = (Long.parseLong(mm)*60L + Long.parseLong(ss)) * 1000L;

            }
        } catch(NumberFormatException e) {
            System.out.println( e.getMessage() );
        }
    }
}
