pchatd.privlevel=superuser
pchatd.anonymous=false
pchatd.firstname=Server
pchatd.lastname=Admin
