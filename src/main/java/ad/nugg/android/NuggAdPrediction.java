package ad.nugg.android;

/**
 * Wraps a prediction listener; null is accepted and stored as given.
 */
public class NuggAdPrediction
{
    //region Fields
    private PredictionListener listener;
    //endregion
    //region Constructors
    public NuggAdPrediction(PredictionListener listener)
    {
        this.listener = listener;
    }
    //endregion
    //region  callback interface
    public interface PredictionListener
    {
    }
    //endregion
    public static class Listener implements PredictionListener
    {

    }
}
