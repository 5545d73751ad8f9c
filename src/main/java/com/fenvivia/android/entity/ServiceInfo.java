/*
 * Plain holder for eight string settings, each with a getter and setter. It keeps a public and a
 * private key string, plus a bucket and a domain string for each of portraits, licenses and
 * videos. Every field starts as null, and each setter stores whatever it receives without
 * checking.
 */
package com.fenvivia.android.entity;

public class ServiceInfo {

    private String publicKey;
    private String privateKey;
    /**
     * Bucket and domain fields come in a pair for each media kind, but the class does not tie a
     * pair together, so each one must be set on its own.
     */
    private String portraitBucket;
    private String portraitDomain;
    private String licenseBucket;
    private String licenseDomain;
    private String videoBucket;
    private String videoDomain;

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Returns the stored field as-is, like every getter here, with no copying or masking.
     */
    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getPortraitBucket() {
        return portraitBucket;
    }

    public void setPortraitBucket(String portraitBucket) {
        this.portraitBucket = portraitBucket;
    }

    public String getPortraitDomain() {
        return portraitDomain;
    }

    public void setPortraitDomain(String portraitDomain) {
        this.portraitDomain = portraitDomain;
    }

    public String getLicenseBucket() {
        return licenseBucket;
    }

    public void setLicenseBucket(String licenseBucket) {
        this.licenseBucket = licenseBucket;
    }

    public String getLicenseDomain() {
        return licenseDomain;
    }

    public void setLicenseDomain(String licenseDomain) {
        this.licenseDomain = licenseDomain;
    }

    public String getVideoBucket() {
        return videoBucket;
    }

    public void setVideoBucket(String videoBucket) {
        this.videoBucket = videoBucket;
    }

    public String getVideoDomain() {
        return videoDomain;
    }

    public void setVideoDomain(String videoDomain) {
        this.videoDomain = videoDomain;
    }
}
