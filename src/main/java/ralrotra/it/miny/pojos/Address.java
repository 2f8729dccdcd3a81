/*
 * Jackson bean for a postal address. Each private field pairs with a getter and a setter whose
 * name matches a JSON key, underscores included, so keys such as vat_number and id_country map
 * directly. The address, country and state identifiers are all kept as strings.
 */
package ralrotra.it.miny.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Unknown JSON properties are ignored. Passed in Bundles (address, delivery_address,
 * billing_address), so it is Serializable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Address implements Serializable {

    private String id;
    private String alias;
    private String firstname;
    private String lastname;
    private String dni;
    private String vat_number;
    private String address1;
    /**
     * The only field with a default. An address whose JSON lacks address2 keeps the empty string
     * instead of null, but an explicit JSON null still sets it to null.
     */
    private String address2 = "";
    private String postcode;
    private String city;
    private String phone;
    private String phone_mobile;
    /**
     * Country and state are referenced by id only; their names are not stored here.
     */
    private String id_country;
    private String id_state;

    /**
     * The no-arg constructor lets Jackson create an instance before it calls the setters.
     */
    public Address() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getDni() {
        return dni;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }

    /**
     * The underscored accessor names keep the bean property name equal to the JSON key. Renaming
     * them to camel case would change the key Jackson reads and writes.
     */
    public String getVat_number() {
        return vat_number;
    }

    public void setVat_number(String vat_number) {
        this.vat_number = vat_number;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone_mobile() {
        return phone_mobile;
    }

    public void setPhone_mobile(String phone_mobile) {
        this.phone_mobile = phone_mobile;
    }

    public String getId_country() {
        return id_country;
    }

    public void setId_country(String id_country) {
        this.id_country = id_country;
    }

    public String getId_state() {
        return id_state;
    }

    public void setId_state(String id_state) {
        this.id_state = id_state;
    }
}
