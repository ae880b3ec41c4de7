/*
 * Collects the text fields of a user profile in one mutable object: identity and body data,
 * free-text descriptions, social handles, and token, encr and auth values. Every member is a
 * private String with a getter and setter that simply store or return the reference. No field has
 * a default, a format check or a link to any other field, and each stays null until set.
 */
package nortenix.dilf.domain.model;

/**
 * Unlike FilterModel, this class does not implement Serializable.
 */
public class ProfileUpdateModel {
    private String username;
    /**
     * email is stored as given; nothing here checks its form.
     */
    private String email;
    /**
     * birth_year, body_height and body_weight are strings rather than numbers, so a value such as
     * "abc" is kept as is and any parsing is left to whoever reads it.
     */
    private String birth_year;
    private String body_height;
    private String body_weight;
    /**
     * These names, from sex_preferences through relationship_status, along with country and city,
     * match fields of FilterModel, but neither class converts to the other, so values pass between
     * them one getter and setter at a time.
     */
    private String sex_preferences;
    private String iam;
    private String iaminto;
    private String fetish;
    private String body_hair;
    private String ethnicity;
    private String relationship_status;
    private String country;
    private String city;
    /**
     * partner_id is text as well, not an int.
     */
    private String partner_id;
    /**
     * whatido, aboutme and what_i_am_looking_for hold free text with no length limit set here.
     */
    private String whatido;
    private String aboutme;
    private String what_i_am_looking_for;
    /**
     * facebook through xbox_live are independent strings; nothing ties one handle to another or
     * checks its format.
     */
    private String facebook;
    private String twitter;
    private String instagram;
    private String snapchat;
    private String homepage;
    private String psn;
    private String xbox_live;
    /**
     * daddyissues, hotcigarmen, fullfetish, iamopento and safety_practices are likewise plain
     * strings with no fixed set of allowed values.
     */
    private String daddyissues;
    private String hotcigarmen;
    private String fullfetish;
    private String iamopento;
    private String safety_practices;
    /**
     * token, encr and auth use the same names as in FilterModel; each is set on its own, so
     * setting one leaves the others null.
     */
    private String token;
    private String encr;
    private String auth;

    /**
     * Accessors are not in field order: token and encr come first, while auth, city and partner_id
     * come last.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEncr() {
        return encr;
    }

    public void setEncr(String encr) {
        this.encr = encr;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getBirth_year() {
        return birth_year;
    }

    public void setBirth_year(String birth_year) {
        this.birth_year = birth_year;
    }

    public String getBody_height() {
        return body_height;
    }

    public void setBody_height(String body_height) {
        this.body_height = body_height;
    }

    public String getBody_weight() {
        return body_weight;
    }

    public void setBody_weight(String body_weight) {
        this.body_weight = body_weight;
    }

    public String getSex_preferences() {
        return sex_preferences;
    }

    public void setSex_preferences(String sex_preferences) {
        this.sex_preferences = sex_preferences;
    }

    public String getIam() {
        return iam;
    }

    public void setIam(String iam) {
        this.iam = iam;
    }

    public String getIaminto() {
        return iaminto;
    }

    public void setIaminto(String iaminto) {
        this.iaminto = iaminto;
    }

    public String getFetish() {
        return fetish;
    }

    public void setFetish(String fetish) {
        this.fetish = fetish;
    }

    public String getBody_hair() {
        return body_hair;
    }

    public void setBody_hair(String body_hair) {
        this.body_hair = body_hair;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public String getRelationship_status() {
        return relationship_status;
    }

    public void setRelationship_status(String relationship_status) {
        this.relationship_status = relationship_status;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getWhatido() {
        return whatido;
    }

    public void setWhatido(String whatido) {
        this.whatido = whatido;
    }

    public String getAboutme() {
        return aboutme;
    }

    public void setAboutme(String aboutme) {
        this.aboutme = aboutme;
    }

    public String getWhat_i_am_looking_for() {
        return what_i_am_looking_for;
    }

    public void setWhat_i_am_looking_for(String what_i_am_looking_for) {
        this.what_i_am_looking_for = what_i_am_looking_for;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getSnapchat() {
        return snapchat;
    }

    public void setSnapchat(String snapchat) {
        this.snapchat = snapchat;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public String getPsn() {
        return psn;
    }

    public void setPsn(String psn) {
        this.psn = psn;
    }

    public String getXbox_live() {
        return xbox_live;
    }

    public void setXbox_live(String xbox_live) {
        this.xbox_live = xbox_live;
    }

    public String getDaddyissues() {
        return daddyissues;
    }

    public void setDaddyissues(String daddyissues) {
        this.daddyissues = daddyissues;
    }

    public String getHotcigarmen() {
        return hotcigarmen;
    }

    public void setHotcigarmen(String hotcigarmen) {
        this.hotcigarmen = hotcigarmen;
    }

    public String getFullfetish() {
        return fullfetish;
    }

    public void setFullfetish(String fullfetish) {
        this.fullfetish = fullfetish;
    }

    public String getIamopento() {
        return iamopento;
    }

    public void setIamopento(String iamopento) {
        this.iamopento = iamopento;
    }

    public String getSafety_practices() {
        return safety_practices;
    }

    public void setSafety_practices(String safety_practices) {
        this.safety_practices = safety_practices;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * No field is final and no accessor copies or validates, so any holder of the object can
     * change any value at any time.
     */
    public String getPartner_id() {
        return partner_id;
    }

    public void setPartner_id(String partner_id) {
        this.partner_id = partner_id;
    }
}
