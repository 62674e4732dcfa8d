// render components bundled as the fallback: none
