/*
 * Holds an id, a URI string and a kind decoded from an integer code, plus a lookup of one entry by
 * id within a list.
 */
package ir.ellarix.adservice;

import java.util.ArrayList;

public class AdUri {
    private String mId;
    private String mUri;
    private UriType mType;

    public AdUri() {
    }

    enum UriType {
        UNKNOWN,
        TELEPHONE,
        EMAIL,
        WEBSITE,
        ADAD
    }

    /**
     * Codes 1 to 4 map to TELEPHONE, EMAIL, WEBSITE and ADAD; any other value, including 0 or
     * negatives, becomes UNKNOWN. Until this is called the type stays null.
     */
    public void setType(int type){
        switch (type){
            case 1:
                mType = UriType.TELEPHONE;
                break;
            case 2:
                mType = UriType.EMAIL;
                break;
            case 3:
                mType = UriType.WEBSITE;
                break;
            case 4:
                mType = UriType.ADAD;
                break;
            default:
                mType = UriType.UNKNOWN;
                break;
        }
    }
    
    /**
     * Returns the first entry with an equal id, or null; a null id throws.
     */
    public static AdUri findUri(ArrayList<AdUri> adUris,String id){
        for (AdUri adUri : adUris) {
            if(id.equals(adUri.getId()))
                return adUri;
        }
        return null;
    }
    
    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String mUri) {
        this.mUri = mUri;
    }

    public UriType getType() {
        return mType;
    }
}
