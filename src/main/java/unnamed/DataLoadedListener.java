package unnamed;

/**
 * Called when the Complain data has been loaded.
 */
public interface DataLoadedListener {
    public void onDataLoaded(Complain data);
}
