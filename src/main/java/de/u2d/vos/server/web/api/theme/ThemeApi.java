/*
 * Serves public theme data when the THEME module is enabled. One endpoint returns the default
 * theme as a ClientTheme whose asset URLs point back at this controller. The other returns the raw
 * bytes of one asset, looked up by theme id and asset name.
 */
package de.u2d.vos.server.web.api.theme;

import de.u2d.vos.server.business.theme.Theme;
import de.u2d.vos.server.business.theme.ThemeAsset;
import de.u2d.vos.server.business.theme.ThemeService;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.api.AbstractApiController;
import de.u2d.vos.server.web.api.ApiController;
import de.u2d.vos.server.web.api.ApiMapping;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

@VosModuleConditional(VosModule.THEME)
@ApiController
@RequestMapping(ApiMapping.PUBLIC_THEME)
public class ThemeApi extends AbstractApiController {

    private static final Logger LOG = LoggerFactory.getLogger(ThemeApi.class);

    @Autowired
    private ThemeService themeSrvc;

    @GetMapping("default")
    public ClientTheme getDefaultTheme() {
        Theme dflt = themeSrvc.getDefaultTheme();
        // When no default theme exists, the handler returns a null body instead of an error.
        if (dflt == null) {
            return null;
        }

        // The base URI comes from the current request's context path, so the asset URLs use the
        // host and path through which the client reached the server.
        String uri = ServletUriComponentsBuilder.fromCurrentContextPath().toUriString();
        return new ClientTheme(dflt, uri);
    }

    /**
     * The ".+" pattern keeps the dot and extension of a name such as "logo.png" inside the path
     * variable, instead of leaving them to Spring's suffix handling.
     */
    @GetMapping({"{themeId}/assets/{assetName:.+}"})
    public @ResponseBody
    ResponseEntity getAsset(@PathVariable int themeId, @PathVariable String assetName) {
        Theme t = themeSrvc.getTheme(themeId);
        if (t == null) {
            LOG.warn("getAsset: theme={} for asset={} not found", themeId, assetName);
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }
        // An unknown theme or asset gets a 404 with an empty body and a warning in the log.
        ThemeAsset asset = themeSrvc.findAssetByName(t, assetName);
        if (asset == null) {
            LOG.warn("getAsset: asset={} for theme={} not found", assetName, themeId);
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }
        // The headers come from the stored asset: the length from its size and the type parsed
        // from its stored content type. The disposition is inline, so browsers display the asset
        // rather than download it.
        return ResponseEntity.ok()
            .contentLength(asset.getSize())
            .contentType(MediaType.parseMediaType(asset.getContentType()))
            .header("Content-Disposition", "inline; filename=\"" + asset.getName() + "\"")
            .body(asset.getData());
    }

}
