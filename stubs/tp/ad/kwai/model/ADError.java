// Stand-in for the Kwai SDK: an error with a code and a description.
package tp.ad.kwai.model;

public class ADError {
    public int code;
    public String desc;

    public ADError(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "ADError{code=" + code + ", desc=" + desc + "}";
    }
}
