package ir.normebex.mpl.pecpayment.model;

import java.util.LinkedHashSet;

/**
 * The card numbers paid with on this device, kept in memory for the life of the process.
 */
public final class LocalCardStore {
    private static LocalCardStore instance;
    private final LinkedHashSet<String> pans = new LinkedHashSet<>();

    public static LocalCardStore getInstance() {
        if (instance == null) {
            instance = new LocalCardStore();
        }
        return instance;
    }

    public final void savePan(String pan) {
        pans.add(pan);
    }
}
