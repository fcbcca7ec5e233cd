pchatd.anonymous=true
