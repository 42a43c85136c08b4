/*
 * Builds a service response that publishes a backend certificate's public key. invoke delegates to
 * getPublicKeyRecord, which looks up the certificate for a fixed application name, derives the key
 * through TokenGenerator, and packs it with algorithm and key id labels into one record. invoke
 * then wraps that record in a single dataset inside the Result.
 */
package com.fendenor.infinity.transact.tokenmanager.reference;

import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Param;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.fendenor.infinity.transact.tokenmanager.config.BackendCertificateStore;
import com.fendenor.infinity.transact.tokenmanager.dto.BackendCertificate;
import com.fendenor.infinity.transact.tokenmanager.jwt.TokenGenerator;

import java.security.PublicKey;

import org.apache.commons.codec.binary.Base64;

/**
 * Sample reference JAVA service implementation for getting public key.
 */
public class GetPublicKeyOperation implements JavaService2 {
    
    
    /**
     * The method id, input array and response are never read, so every call returns the same
     * shape: one dataset holding one record.
     */
    public Object invoke(String methodID, Object[] inputArray, DataControllerRequest request,
            DataControllerResponse response) throws Exception {       
        // The lookup key is a fixed literal, not taken from the request, so every caller gets the
        // same certificate's key.
        String appName = "APP_NAME";                
        Record publicKeyRecord = getPublicKeyRecord(appName, request);                
        //sample response
        Dataset publicKeysDataset = new Dataset();
        publicKeysDataset.setId("public_Keys");       
        publicKeysDataset.addRecord(publicKeyRecord); 
        Result result = new Result();
        result.addDataset(publicKeysDataset);               
        return result;               
    }

    Record getPublicKeyRecord(String appName, DataControllerRequest request) throws Exception {
        Record publicKeyRecord = new Record();
        BackendCertificate backendCertificate = BackendCertificateStore
                .getBackendCertificate(appName);            
        PublicKey publicKey = TokenGenerator.generatePublicKey(backendCertificate);           
        // The encoded key bytes become Base64 text so they can travel as a string parameter.
        publicKeyRecord.addParam(new Param("public_key", Base64.encodeBase64String(publicKey.getEncoded())));
        // alg and key_id are constant labels, not read from the certificate or key.
        publicKeyRecord.addParam("alg","RSA");
        publicKeyRecord.addParam("key_id","KA01");
        return publicKeyRecord;
    }
    
}
