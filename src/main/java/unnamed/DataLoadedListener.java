package unnamed;

/**
 * Told when a complaint (refund request) on a row went through, so the screen reloads its list;
 * the argument carries no data.
 */
public interface DataLoadedListener {
    public void onDataLoaded(ComplaintDetails data);
}
