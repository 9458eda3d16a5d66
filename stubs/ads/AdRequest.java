// Stand-in for the rewarded-ad service, which is not part of this app: see README.md.
package ads;

public class AdRequest
{
    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
