/*
 * Loads and saves the single pad configuration row, which always uses id 1.
 */
package de.u2d.vos.server.business.signature;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class SignaturePadConfigService {

    @Autowired
    private SignaturePadConfigRepo signaturePadConfigRp;

    /**
     * When no row exists this returns an unsaved config with id 1 and the field defaults; saving
     * that object later creates the row.
     */
    public SignaturePadConfig loadSignaturePadConfig() {
        return signaturePadConfigRp.findById(1).orElse(new SignaturePadConfig(1));
    }

    public SignaturePadConfig saveSignaturePadConfig(SignaturePadConfig signaturePadConfig) {
        return signaturePadConfigRp.save(signaturePadConfig);
    }
}
