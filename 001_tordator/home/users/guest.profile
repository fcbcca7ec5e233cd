pchatd.anonymous=true
pchatd.password=
