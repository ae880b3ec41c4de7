/*
 * Carries a set of search criteria as plain strings, together with token, auth, encr and
 * next_token values, in one serializable object. Each field has a getter and a setter that store
 * and return the reference unchanged, with no checks, defaults or conversions. Every field is
 * therefore null until set, and a caller reads back exactly what it wrote.
 */
package nortenix.dilf.domain.model;

import java.io.Serializable;

/**
 * Because it implements Serializable and every field is a String, an instance can be written whole
 * through Java serialization, and all fields, token and auth included, go with it.
 */
public class FilterModel implements Serializable{

    private String username;
    /**
     * Ages are held as text: nothing parses them or compares min_age with max_age, so a pair such
     * as "40" and "30" is stored as given.
     */
    private String min_age;
    private String max_age;
    private String sex_preferences;
    private String iam;
    private String iaminto;
    private String fetish;
    private String body_hair;
    private String ethnicity;
    private String relationship_status;
    private String country;
    /**
     * token, auth and encr sit in the same object as the criteria; a setter on one never touches
     * another.
     */
    private String token;
    private String auth;
    private String encr;
    private String city;
    /**
     * next_token is a separate field from token, so setting either leaves the other as it was.
     */
    private String next_token;
    /**
     * Height and weight bounds follow the same rule as the ages: free strings, no range or unit
     * check, null until a setter runs.
     */
    private String body_height_min;
    private String body_height_max;
    private String body_weight_min;
    private String body_weight_max;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMin_age() {
        return min_age;
    }

    public void setMin_age(String min_age) {
        this.min_age = min_age;
    }

    public String getMax_age() {
        return max_age;
    }

    public void setMax_age(String max_age) {
        this.max_age = max_age;
    }

    public String getBody_height_min() {
        return body_height_min;
    }

    public void setBody_height_min(String body_height_min) {
        this.body_height_min = body_height_min;
    }

    public String getBody_height_max() {
        return body_height_max;
    }

    public void setBody_height_max(String body_height_max) {
        this.body_height_max = body_height_max;
    }

    public String getBody_weight_min() {
        return body_weight_min;
    }

    public void setBody_weight_min(String body_weight_min) {
        this.body_weight_min = body_weight_min;
    }

    public String getBody_weight_max() {
        return body_weight_max;
    }

    public void setBody_weight_max(String body_weight_max) {
        this.body_weight_max = body_weight_max;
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getEncr() {
        return encr;
    }

    public void setEncr(String encr) {
        this.encr = encr;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setNext_token(String next_token) {
        this.next_token = next_token;
    }

    public String getNext_token() {
        return next_token;
    }
}
